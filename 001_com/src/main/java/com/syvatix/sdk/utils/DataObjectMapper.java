/*
 * Wraps one Jackson ObjectMapper that is held in a static field and reached through a lazily
 * created singleton. The mapper is configured on the first construction only, and later
 * constructions reuse it. Reading ignores JSON properties that have no matching field, and writing
 * leaves out properties whose value is null.
 */
package com.syvatix.sdk.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class DataObjectMapper {

    private static class LazyHolder {
        private static final DataObjectMapper instance = new DataObjectMapper();
    }

    public static DataObjectMapper getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Static, so every DataObjectMapper instance delegates to the same configured mapper.
     */
    private static ObjectMapper mapper;

    public DataObjectMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
            mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            mapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, true);
        }
    }

    public <T> T readValue(String content, Class<T> valueType) throws IOException {
        return mapper.readValue(content,valueType);
    }

    public <T> T readValue(String content, TypeReference valueTypeRef) throws IOException {
        // Unchecked cast: the caller's target type must match the TypeReference, or a
        // ClassCastException appears where the result is used.
        return (T) mapper.readValue(content,valueTypeRef);
    }

    public <T> T convertValue(Object fromValue, Class<T> toValueType){
        return mapper.convertValue(fromValue, toValueType);
    }

    public String writeValueAsString(Object value) throws JsonProcessingException {
        return mapper.writeValueAsString(value);
    }
}
