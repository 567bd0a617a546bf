/*
 * Helps message requests and responses move data in and out of their extInfo strings. A lazily
 * created single instance formats responses and folds a send request's reply message into its
 * extInfo JSON, while two static helpers read file descriptions, one as a JSON map and one as
 * key=value pairs.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Strings;
import com.syvatix.sdk.im.LTIMResponse;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.LTLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExtInfoParser {

    private static class LazyHolder {
        /**
         * Created once, by class initialization on the first getInstance call.
         */
        private static final ExtInfoParser instance = new ExtInfoParser();
    }

    public static ExtInfoParser getInstance() {
        return ExtInfoParser.LazyHolder.instance;
    }

    public <T extends LTIMResponse> T formatExtInfoData(LTIMResponse messageResponse) {
        // The unchecked cast means a mismatched T only fails with ClassCastException where the
        // caller assigns the result.
        return (T) messageResponse.formatData();
    }


    public SendMessageRequest formatReplyDatatoExtInfo(SendMessageRequest sendMessageRequest) {
        if (sendMessageRequest == null || sendMessageRequest.getReplyMessage() == null) {
            return sendMessageRequest;
        }
        try {
            Map<String, Object> extInfoMap = new ConcurrentHashMap<>();
            if (!Strings.isNullOrEmpty(sendMessageRequest.getExtInfo())) {
                // A non-empty extInfo is read as a JSON map that replaces the empty one, so its
                // existing keys are kept and an earlier "reply" key is overwritten.
                extInfoMap = DataObjectMapper.getInstance().readValue(sendMessageRequest.getExtInfo(), Map.class);
            }
            extInfoMap.put("reply", sendMessageRequest.getReplyMessage().formatString());
            String extInfo = DataObjectMapper.getInstance().writeValueAsString(extInfoMap);
            sendMessageRequest.setExtInfo(extInfo);
            // Cleared only after extInfo is written, so on a read or write failure the request
            // keeps both its old extInfo and its reply message.
            sendMessageRequest.setReplyMessage(null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendMessageRequest;
    }

    public static Map<String, Object> parserOutsideFileModel(String fileString) {
        if (Strings.isNullOrEmpty(fileString)) return null;

        try {
            // Text that cannot be read as a map throws IOException, which is logged at info level
            // and turned into null.
            return (Map<String, Object>) DataObjectMapper.getInstance().readValue(fileString, Map.class);
        } catch (IOException e) {
            LTLog.i("ExtInfoParser", "not outside data");
        }

        return null;
    }

    // Parses a "key=value&key=value" file description into a FileModel.
    public static FileModel parserFileModel(String fileString) {
        if (Strings.isNullOrEmpty(fileString)) return null;

        FileModel fileModel = new FileModel();
        if (!Strings.isNullOrEmpty(fileString)) {
            // Undoes HTML-escaped separators so "a=1&amp;b=2" splits the same as "a=1&b=2".
            if (fileString.contains("&amp;")) {
                fileString = fileString.replace("&amp;", "&");
            }
            String[] splits = fileString.split("&");
            for (String split : splits) {
                // A pair with no "=" or with an empty value gives a one-element array and is
                // skipped; a value holding "=" is cut at the first one.
                String[] data = split.split("=");
                if (data.length < 2) continue;

                // Unknown keys are ignored, a repeated key keeps its last value, and values are
                // used as written, without URL decoding.
                if (data[0].contentEquals("file_name")) {
                    fileModel.setFileName(data[1]);
                } else if (data[0].contentEquals("remote_path")) {
                    fileModel.setRemotePath(data[1]);
                } else if (data[0].contentEquals("content_type")) {
                    fileModel.setContentType(data[1]);
                } else if (data[0].contentEquals("endpoint_name")) {
                    fileModel.setEndpointName(data[1]);
                } else if (data[0].contentEquals("owner_id")) {
                    fileModel.setOwnerId(data[1]);
                } else if (data[0].contentEquals("owner_domain")) {
                    fileModel.setOwnerDomain(data[1]);
                } else if (data[0].contentEquals("file_size")) {
                    try {
                        fileModel.setFileSize(Long.valueOf(data[1]));
                    } catch (NumberFormatException e) {
                        // Example: "file_size=abc" cannot be parsed, so the size becomes 0 rather
                        // than failing the whole parse; "file_size=12" gives 12.
                        fileModel.setFileSize(0);
                    }
                }
            }
        }

        return fileModel;
    }
}
