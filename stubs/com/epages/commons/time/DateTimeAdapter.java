package com.epages.commons.time;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.DateTime;

/**
 * Stand-in for the host's shared JAXB adapter: a DateTime to and from its ISO-8601 string.
 */
public final class DateTimeAdapter extends XmlAdapter<String, DateTime> {

    @Override
    public DateTime unmarshal(String value) {
        return DateTime.parse(value);
    }

    @Override
    public String marshal(DateTime value) {
        return value.toString();
    }
}
