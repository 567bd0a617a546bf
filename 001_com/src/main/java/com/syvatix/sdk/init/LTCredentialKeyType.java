/*
 * Maps each credential field to a stable numeric key, so Credentials can be flattened into
 * key/value string pairs for storage and rebuilt from them. getData reads one field as a string,
 * and setCredentials parses a stored string back into that field. A constant that overrides
 * neither method falls back to an empty string and a no-op, and UNKNOWN is the only such constant.
 * Jackson writes and reads the numeric code, and create turns any unrecognised number into
 * UNKNOWN.
 */
package com.syvatix.sdk.init;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Strings;
import com.syvatix.sdk.http.response.Credentials;

public enum LTCredentialKeyType {
    /**
     * UNKNOWN has code -1 and keeps the base methods, so LTCredentialManager skips it when saving,
     * and reading it back changes nothing.
     */
    UNKNOWN(-1),
    CREDENTIAL_KEY_TYPE_BRAND_ID(0) {
        @Override
        public String getData(Credentials input) {
            return input.getBrandID();
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setBrandID(value);
        }
    },
    /**
     * getData ignores the input and stamps the current time in milliseconds, so each save records
     * when it was written rather than a value from the server.
     */
    CREDENTIAL_KEY_TYPE_UPDATE_TIME(1) {
        @Override
        public String getData(Credentials input) {
            return String.valueOf(System.currentTimeMillis());
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            // A null or empty value becomes 0; any other non-numeric text makes Long.parseLong
            // throw NumberFormatException.
            credentials.setUpdateTime(Strings.isNullOrEmpty(value) ? 0 : Long.parseLong(value));
        }
    },
    CREDENTIAL_KEY_TYPE_LAST_VERSION(2) {
        @Override
        public String getData(Credentials input) {
            // Always saves this fixed version string, the same literal that LTVersionUpdateHelper
            // treats as the current SDK version.
            return "5.2.2";
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setVersion(value);
        }
    },
    CREDENTIAL_KEY_TYPE_BASE_ENDPOINT(100) {
        @Override
        public String getData(Credentials input) {
            return input.getBaseEndpoint();
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setBaseEndpoint(value);
        }
    },
    CREDENTIAL_KEY_TYPE_CONTEXT_ENDPOINT(101) {
        @Override
        public String getData(Credentials input) {
            return input.getContextEndpoint();
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setContextEndpoint(value);
        }
    },
    CREDENTIAL_KEY_TYPE_STUNE_ID(200) {
        @Override
        public String getData(Credentials input) {
            return input.getsTuneClientID();
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setSTuneClientID(value);
        }
    },
    CREDENTIAL_KEY_TYPE_STUNE_SECRET(201) {
        @Override
        public String getData(Credentials input) {
            return input.getsTuneClientSecret();
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setSTuneClientSecret(value);
        }
    },
    CREDENTIAL_KEY_TYPE_API_ID(300) {
        @Override
        public String getData(Credentials input) {
            return input.getClientID();
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setClientID(value);
        }
    },
    CREDENTIAL_KEY_TYPE_API_SECRET(301) {
        @Override
        public String getData(Credentials input) {
            return input.getClientSecret();
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setClientSecret(value);
        }
    },
    CREDENTIAL_KEY_TYPE_IMAPI_ID(400) {
        @Override
        public String getData(Credentials input) {
            return input.getIMAPIID();
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setImAPIID(value);
        }
    },
    CREDENTIAL_KEY_TYPE_IMAPI_SECRET(401) {
        @Override
        public String getData(Credentials input) {
            return input.getIMAPISecret();
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setImAPISecret(value);
        }
    },
    CREDENTIAL_KEY_TYPE_IM_ACCESS(500) {
        @Override
        public String getData(Credentials input) {
            // The boolean is saved with String.valueOf, giving "true" or "false", which the setter
            // reads back.
            return String.valueOf(input.getIMAccess());
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            // Null or empty means false; Boolean.parseBoolean returns true only for "true" in any
            // letter case, so any other text also gives false.
            credentials.setImAccess(Strings.isNullOrEmpty(value) ? false : Boolean.parseBoolean(value));
        }
    },
    CREDENTIAL_KEY_TYPE_VOICE_ACCESS(501) {
        @Override
        public String getData(Credentials input) {
            return String.valueOf(input.getCallAccess());
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setCallAccess(Strings.isNullOrEmpty(value) ? false : Boolean.parseBoolean(value));
        }
    },
    CREDENTIAL_KEY_TYPE_STUNE_ACCESS(502) {
        @Override
        public String getData(Credentials input) {
            return String.valueOf(input.getsTuneAccess());
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setSTuneAccess(Strings.isNullOrEmpty(value) ? false : Boolean.parseBoolean(value));
        }
    },
    /**
     * Uses the same boolean round trip as the other access keys and is stored under code 503.
     */
    JKCredentialVideoAccess(503) {
        @Override
        public String getData(Credentials input) {
            return String.valueOf(input.getVideoAccess());
        }

        @Override
        public void setCredentials(Credentials credentials, String value) {
            credentials.setSVideoAccess(Strings.isNullOrEmpty(value) ? false : Boolean.parseBoolean(value));
        }
    };

    /**
     * Numeric key that is persisted and serialised for this constant; codes are grouped by
     * hundreds, one hundred per credential area.
     */
    private final int value;

    LTCredentialKeyType(int value) {
        this.value = value;
    }

    /**
     * Jackson writes the constant as this number rather than as its name.
     */
    @JsonValue
    public int getValue() {
        return value;
    }

    /**
     * Jackson calls this to turn a number back into a constant; for example, 401 returns
     * CREDENTIAL_KEY_TYPE_IMAPI_SECRET.
     */
    @JsonCreator
    public static LTCredentialKeyType create(int value) {

        // Any negative input, -1 included, maps to UNKNOWN without scanning.
        if (value < 0) {
            return UNKNOWN;
        }

        // Linear scan over all constants; an unmatched code such as 3 falls through to UNKNOWN
        // instead of failing.
        for (LTCredentialKeyType v : values()) {
            if (value == v.getValue()) {
                return v;
            }
        }

        return UNKNOWN;
    }

    /**
     * Fallback used only by UNKNOWN, because every other constant overrides it.
     */
    public String getData(Credentials input) {
        return "";
    }

    /**
     * No-op fallback, also used only by UNKNOWN, so an unknown key read from storage leaves the
     * credentials untouched.
     */
    public void setCredentials(Credentials credentials, String value) {

    }
}
