/*
 * Spring Data CRUD access to stored RateLimit documents, keyed by token id.
 */
package com.epages.ratelimit;

import org.springframework.data.repository.CrudRepository;

public interface RateLimitRepository extends CrudRepository<RateLimit, String> {

}
