/*
 * Stores one token's rate limit in the MongoDB collection "rate_limit": the allowed count, how
 * many requests remain and when the current window ends. reset() starts a window by setting the
 * end to now plus timeToLiveInMillis and refilling remaining to limit, so setLimit and
 * setTimeToLiveInMillis must come first. consume() decrements without a bound check, so callers
 * must check remaining beforehand. Equality and hashing use the id alone.
 */
package com.epages.ratelimit;

import com.epages.commons.time.DateTimeAdapter;
import com.epages.commons.time.SystemTime;

import java.util.Objects;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "rate_limit")
@TypeAlias(RateLimit.TYPE_ALIAS)
public class RateLimit {
    protected static final String TYPE_ALIAS = "rate_limit";

    @Id
    private String id;

    private int limit;

    private int remaining;
    
    private long timeToLiveInMillis;
    
    /**
     * End of the current window, which isExpired compares with the current time; it must be set by
     * reset() before isExpired is called.
     */
    @Indexed
    private DateTime reset;

    
    @XmlTransient
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getRemaining() {
        return remaining;
    }
    
    @XmlJavaTypeAdapter(DateTimeAdapter.class)
    public DateTime getReset() {
        return reset;
    }
    
    boolean isExpired() {
        // The comparison is strict, so at exactly the reset millisecond the window still counts as
        // open.
        return SystemTime.asMillis() > reset.getMillis();
    }
    
    public void consume() {
        remaining--;
    }
    
    void reset() {
        this.reset = new DateTime(SystemTime.asMillis() + timeToLiveInMillis);
        this.remaining = limit;
    }
    
    public void setTimeToLiveInMillis(long timeToLiveInMillis) {
        this.timeToLiveInMillis = timeToLiveInMillis;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if(!(obj instanceof RateLimit)) {
            return false;
        }
        RateLimit rateLimit = (RateLimit) obj;
        return Objects.equals(id, rateLimit.id);
    }
    
    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : id.hashCode();
    }
    
    @XmlTransient
    public boolean isLimitReached() {
        // This is true only at exactly zero, not when remaining is below zero.
        return remaining == 0;
    }

    /**
     * Integer division rounds the threshold down. With limit 100 and 80 percent, the threshold is
     * 80 and this is true only when remaining is 20. With limit 7 and 50 percent, the threshold is
     * 3 and this is true only at remaining 4.
     */
    public boolean isWarningThresholdReached(int warningThresholdPercentage) {
        return (limit - getWarningThreshold(warningThresholdPercentage)) == remaining;
    }
    
    private int getWarningThreshold(int warningThresholdPercentage) {
        return (limit * warningThresholdPercentage) / 100;
    }
}
