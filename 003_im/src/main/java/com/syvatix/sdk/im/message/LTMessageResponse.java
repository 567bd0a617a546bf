package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Strings;
import com.syvatix.sdk.im.LTIMResponse;
import com.syvatix.sdk.im.channels.LTChannelType;
import com.syvatix.sdk.utils.DataObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Message returned by server. Base class of the typed message responses.
 */
@JsonIgnoreProperties("data")
public class LTMessageResponse extends LTIMResponse {
    /** Channel ID */
    private String chID;
    /** Channel type / Session type */
    private LTChannelType chType;
    /** The message content */
    private String msgContent;
    /** Message category */
    private String msgCategory;
    /** Message type */
    private LTMessageType msgType;
    /** Message ID */
    private String msgID;
    /** Sender ID. User ID */
    private String senderID;
    /** Sender's nickname */
    private String senderNickname;
    /** Sender's profile ID */
    private String senderProfileID;
    /** Send timestamp */
    private Long sendTime;
    /** Scheduled send timestamp */
    private Long timeToSend;
    /** Is this message read ? */
    @JsonProperty("isRead")
    private boolean isRead;
    /** Is this message encrypted ? */
    private Boolean encrypted;
    /** Extension Info */
    private String extInfo;
	
	/** The status of message recall. */
	protected LTRecallStatus recallStatus;

	/**
	 * Define how {@code LTMessageResponse} deserialize JSON String.
	 *
	 * @param recallStatus JSON String
	 */
	public void setRecallStatus(String recallStatus){
		// When the string fails to parse, the exception is printed and recallStatus keeps its
		// previous value.
		try {
			this.recallStatus = DataObjectMapper.getInstance().readValue(recallStatus, LTRecallStatus.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deserialize JSON String to LTMessageResponse.
	 *
	 * @param json JSON String
	 * @return deserialized LTMessageResponse
	 * @throws IOException if an input/output exception occurs
	 */
	public static LTMessageResponse FromJsonString(String json) throws IOException{
		// Parsing goes through the shared DataObjectMapper instance, which uses the no-argument
		// constructor and the setters. That includes setRecallStatus, which takes a string.
		return DataObjectMapper.getInstance().readValue(json, LTMessageResponse.class);
	}

	/**
	 * Don't print actual message content
	 *
	 * @return Message attributes in string format.
	 */
	@Override
	public String toString(){
		// The response is converted to a map so that every property can be printed while the
		// message text itself is hidden. For example, a msgContent of "hello" prints as "Length:
		// 5".
		Map<String, Object> map = DataObjectMapper.getInstance().convertValue(this, Map.class);
		
		// The null check keeps a message without content from being reported with a length.
		if(null!=map.get("msgContent")) {
			map.put("msgContent", "Length: " + ((String)map.get("msgContent")).length());
		}
		
		return map.toString();
	}

	/**
	 * Does nothing here; subclasses may override.
	 *
	 * @param ltObject object to set
	 * @param <T> class of the object
	 */
	public <T> void setObject(T ltObject){

	}
	
	/**
	 * Format LTMessageResponse.
	 *
	 * @param <T> LTIMResponse class
	 * @return this object
	 */
	public <T extends LTIMResponse> T formatData(){
		// This is an unchecked cast to whatever type the caller asks for. Requesting a type this
		// object is not raises a ClassCastException at the call site.
		return (T)this;
	}

	/**
	 * Does nothing here; subclasses may override.
	 *
	 * @param tag tag of the object
	 * @param ltObject object to set
	 * @param <T> class of the object
	 */
	public <T> void setObject(String tag, T ltObject){

	}

	/**
	 * Format LTMessageResponse's extInfo field.
	 *
	 * @param messageResponse LTMessageResponse object
	 * @param ltClass target class
	 * @param <T> target class
	 * @param <K> class extends LTMessageResponse
	 * @return LTMessageResponse object
	 *
	 * @see #formatExtInfoListData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoSetData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, String, Class)
	 * @see #formatMessageData(LTMessageResponse, Class)
	 */
	protected <T, K extends LTMessageResponse> K formatExtInfoData(K messageResponse, Class<T> ltClass){
		// A null response is passed back as is, so callers can chain this without a separate null
		// check.
		if(messageResponse==null){
			return messageResponse;
		}

		// A null or empty extInfo means there is nothing to parse, and the response is returned
		// untouched.
		if(Strings.isNullOrEmpty(messageResponse.getExtInfo())){
			return messageResponse;
		}

		try {
			Map<String, Object> dataMap = DataObjectMapper.getInstance().readValue(messageResponse.getExtInfo(), Map.class);
			// Jackson returns null for the JSON literal null. In that case the response is left as
			// it was.
			if(dataMap==null){
				return messageResponse;
			}

			T ltObject = DataObjectMapper.getInstance().convertValue(dataMap, ltClass);
			messageResponse.setObject(ltObject);
			// extInfo is cleared only after a successful conversion and setObject call, so a
			// repeated call returns early at the empty check instead of converting twice.
			messageResponse.setExtInfo("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return messageResponse;
	}

	/**
	 * Format LTMessageResponse's extInfo field.
	 *
	 * @param messageResponse LTMessageResponse object
	 * @param tag tag of ltClass
	 * @param ltClass target class
	 * @param <T> target class
	 * @param <K> class extends LTMessageResponse
	 * @return LTMessageResponse object
	 *
	 * @see #formatExtInfoListData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoSetData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, Class)
	 * @see #formatMessageData(LTMessageResponse, Class)
	 */
	protected <T, K extends LTMessageResponse> K formatExtInfoData(K messageResponse, String tag, Class<T> ltClass){
		if(messageResponse==null){
			return messageResponse;
		}

		if(Strings.isNullOrEmpty(messageResponse.getExtInfo())){
			return messageResponse;
		}

		// This substring test is a cheap filter before parsing the JSON. A match inside some other
		// value or key still gets past it; the map lookup below then finds nothing and the
		// response is returned unchanged.
		if(!messageResponse.getExtInfo().contains(tag)){
			return messageResponse;
		}

		try {
			Map<String, Object> dataMap = DataObjectMapper.getInstance().readValue(messageResponse.getExtInfo(), Map.class);
			// Integer, Long, Boolean and String are taken straight from the parsed map without
			// conversion, because Jackson already yields these types for JSON scalars. Any other
			// class expects the tagged value to be a nested JSON object, which is then converted.
			if(ltClass == Integer.class || ltClass == Long.class || ltClass == Boolean.class || ltClass == String.class){
				T data = (T)dataMap.get(tag);
				if(data==null){
					return messageResponse;
				}
				
				// The consumed tag is removed, and the remaining keys are written back as JSON.
				// For example, {"a":1,"b":2} with tag "a" leaves {"b":2}. If no keys remain, the
				// field becomes "", so later calls stop at the empty check.
				dataMap.remove(tag);
				String extInfo = "";
				if(!dataMap.isEmpty()){
					extInfo = DataObjectMapper.getInstance().writeValueAsString(dataMap);
				}
				
				messageResponse.setExtInfo(extInfo);
				messageResponse.setObject(tag, data);
			}
			else{
				// The cast assumes the tagged value is a JSON object. An array or scalar there
				// raises a ClassCastException, which the IOException handler does not catch.
				Map<String, Object> data = (Map<String, Object>)dataMap.get(tag);
				if(data==null){
					return messageResponse;
				}

				// The nested object is converted before the tag is removed from extInfo, so if
				// convertValue throws, which is an unchecked exception and not caught here, extInfo
				// still holds the tag.
				T ltObject = DataObjectMapper.getInstance().convertValue(data, ltClass);
				dataMap.remove(tag);
				String extInfo = "";
				if(!dataMap.isEmpty()){
					extInfo = DataObjectMapper.getInstance().writeValueAsString(dataMap);
				}
				messageResponse.setExtInfo(extInfo);

				messageResponse.setObject(tag, ltObject);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return messageResponse;
	}

	/**
	 * Format LTMessageResponse's msgContent field.
	 *
	 * @param messageResponse LTMessageResponse object
	 * @param ltClass target class
	 * @param <T> target class
	 * @param <K> class extends LTMessageResponse
	 * @return LTMessageResponse object
	 *
	 * @see #formatExtInfoListData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoSetData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, Class)
	 */
	protected <T, K extends LTMessageResponse> K formatMessageData(K messageResponse, Class<T> ltClass){
		if(messageResponse==null){
			return messageResponse;
		}

		if(Strings.isNullOrEmpty(messageResponse.getMsgContent())){
			return messageResponse;
		}

		try {
			Map<String, Object> dataMap = DataObjectMapper.getInstance().readValue(messageResponse.getMsgContent(), Map.class);
			if(dataMap==null){
				return messageResponse;
			}

			T ltObject = DataObjectMapper.getInstance().convertValue(dataMap, ltClass);
			messageResponse.setObject(ltObject);
			// msgContent is cleared only once its whole JSON has been converted and handed to
			// setObject, so calling this again is a no-op.
			messageResponse.setMsgContent("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return messageResponse;
	}

	/**
	 * Format LTMessageResponse's msgContent field.
	 *
	 * @param messageResponse LTMessageResponse object
	 * @param ltClass target class
	 * @param tag tag of ltClass
	 * @param <T> target class
	 * @param <K> class extends LTMessageResponse
	 * @return LTMessageResponse object
	 *
	 * @see #formatExtInfoListData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoSetData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, Class)
	 */
	protected <T, K extends LTMessageResponse> K formatMessageData(K messageResponse, String tag, Class<T> ltClass){
		if(messageResponse==null){
			return messageResponse;
		}

		if(Strings.isNullOrEmpty(messageResponse.getMsgContent())){
			return messageResponse;
		}

		// This substring test is a cheap filter before parsing. A false match falls through to the
		// map lookup, which returns null and leaves the response unchanged.
		if(!messageResponse.getMsgContent().contains(tag)){
			return messageResponse;
		}

		try {
			Map<String, Object> dataMap = DataObjectMapper.getInstance().readValue(messageResponse.getMsgContent(), Map.class);
			if(ltClass == Integer.class || ltClass == Long.class || ltClass == Boolean.class || ltClass == String.class){
				T data = (T)dataMap.get(tag);
				if(data==null){
					return messageResponse;
				}
				
				dataMap.remove(tag);
				String msgContent = "";
				if(!dataMap.isEmpty()){
					msgContent = DataObjectMapper.getInstance().writeValueAsString(dataMap);
				}
				
				messageResponse.setMsgContent(msgContent);
				messageResponse.setObject(tag, data);
			}
			else{
				Map<String, Object> data = (Map<String, Object>)dataMap.get(tag);
				if(data==null){
					return messageResponse;
				}

				// Same order as the extInfo variant: the nested object is converted before
				// msgContent is rewritten without the tag.
				T ltObject = DataObjectMapper.getInstance().convertValue(data, ltClass);
				dataMap.remove(tag);
				String msgContent = "";
				if(!dataMap.isEmpty()){
					msgContent = DataObjectMapper.getInstance().writeValueAsString(dataMap);
				}
				messageResponse.setMsgContent(msgContent);

				messageResponse.setObject(tag, ltObject);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return messageResponse;
	}

	/**
	 * Format LTMessageResponse's msgContent field.
	 *
	 * @param messageResponse LTMessageResponse object
	 * @param tag tag of ltClass
	 * @param ltClass target class
	 * @param <T> target class
	 * @param <K> class extends LTMessageResponse
	 * @return LTMessageResponse object
	 *
	 * @see #formatExtInfoListData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoSetData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, Class)
	 */
	protected <T, K extends LTMessageResponse> K formatMessageListData(K messageResponse, String tag, Class<T> ltClass){
		if(messageResponse==null){
			return messageResponse;
		}

		if(Strings.isNullOrEmpty(messageResponse.getMsgContent())){
			return messageResponse;
		}

		if(!messageResponse.getMsgContent().contains(tag)){
			return messageResponse;
		}

		try {
			Map<String, Object> dataMap = DataObjectMapper.getInstance().readValue(messageResponse.getMsgContent(), Map.class);

			// The cast assumes the tagged value is a JSON array of objects. An element that is not
			// an object fails with a ClassCastException inside the loop, after the field has
			// already been rewritten.
			List<Map<String, Object>> setData = (List<Map<String, Object>>)dataMap.get(tag);
			if(setData==null){
				return messageResponse;
			}

			dataMap.remove(tag);
			String msgContent = "";
			if(!dataMap.isEmpty()){
				msgContent = DataObjectMapper.getInstance().writeValueAsString(dataMap);
			}
			messageResponse.setMsgContent(msgContent);

			// An ArrayList keeps the JSON array order and any duplicate entries.
			List<T> ltData = new ArrayList<>();
			for(Map<String, Object> data : setData){
				T ltObject = DataObjectMapper.getInstance().convertValue(data, ltClass);
				ltData.add(ltObject);
			}

			messageResponse.setObject(tag, ltData);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return messageResponse;
	}

	/**
	 * Format LTMessageResponse's extInfo field.
	 *
	 * @param messageResponse LTMessageResponse object
	 * @param tag tag of ltClass
	 * @param ltClass target class
	 * @param <T> target class
	 * @param <K> class extends LTMessageResponse
	 * @return LTMessageResponse object
	 *
	 * @see #formatMessageListData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoListData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, Class)
	 * @see #formatMessageData(LTMessageResponse, Class)
	 */
	protected <T, K extends LTMessageResponse> K formatExtInfoSetData(K messageResponse, String tag, Class<T> ltClass){
		if(messageResponse==null){
			return messageResponse;
		}

		if(Strings.isNullOrEmpty(messageResponse.getExtInfo())){
			return messageResponse;
		}

		if(!messageResponse.getExtInfo().contains(tag)){
			return messageResponse;
		}

		try {
			Map<String, Object> dataMap = DataObjectMapper.getInstance().readValue(messageResponse.getExtInfo(), Map.class);

			// The tagged value must be a JSON array of objects. The extInfo field is rewritten
			// before the elements are converted.
			List<Map<String, Object>> setData = (List<Map<String, Object>>)dataMap.get(tag);
			if(setData==null){
				return messageResponse;
			}

			dataMap.remove(tag);
			String extInfo = "";
			if(!dataMap.isEmpty()){
				extInfo = DataObjectMapper.getInstance().writeValueAsString(dataMap);
			}
			messageResponse.setExtInfo(extInfo);

			// A HashSet drops duplicates by equals and loses array order.
			Set<T> ltData = new HashSet<>();
			for(Map<String, Object> data : setData){
				T ltObject = DataObjectMapper.getInstance().convertValue(data, ltClass);
				ltData.add(ltObject);
			}

			messageResponse.setObject(tag, ltData);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return messageResponse;
	}

	/**
	 * Format LTMessageResponse's extInfo field.
	 *
	 * @param messageResponse LTMessageResponse object
	 * @param tag tag of ltClass
	 * @param ltClass target class
	 * @param <T> target class
	 * @param <K> class extends LTMessageResponse
	 * @return LTMessageResponse object
	 *
	 * @see #formatMessageListData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoSetData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, String, Class)
	 * @see #formatExtInfoData(LTMessageResponse, Class)
	 * @see #formatMessageData(LTMessageResponse, Class)
	 */
	protected <T, K extends LTMessageResponse> K formatExtInfoListData(K messageResponse, String tag, Class<T> ltClass){
		if(messageResponse==null){
			return messageResponse;
		}

		if(Strings.isNullOrEmpty(messageResponse.getExtInfo())){
			return messageResponse;
		}

		if(!messageResponse.getExtInfo().contains(tag)){
			return messageResponse;
		}

		try {
			Map<String, Object> dataMap = DataObjectMapper.getInstance().readValue(messageResponse.getExtInfo(), Map.class);

			List<Map<String, Object>> setData = (List<Map<String, Object>>)dataMap.get(tag);
			if(setData==null){
				return messageResponse;
			}

			dataMap.remove(tag);
			String extInfo = "";
			if(!dataMap.isEmpty()){
				extInfo = DataObjectMapper.getInstance().writeValueAsString(dataMap);
			}
			messageResponse.setExtInfo(extInfo);

			// An ArrayList keeps the JSON array order and any duplicate entries, unlike the set
			// variant.
			List<T> ltData = new ArrayList<>();
			for(Map<String, Object> data : setData){
				T ltObject = DataObjectMapper.getInstance().convertValue(data, ltClass);
				ltData.add(ltObject);
			}

			messageResponse.setObject(tag, ltData);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return messageResponse;
	}

	/**
	 * All fields are copied from the builder, and super(b) fills the inherited LTIMResponse fields
	 * first.
	 */
	protected LTMessageResponse(LTMessageResponseBuilder<?, ?> b) {
		super(b);
		this.chID = b.chID;
		this.chType = b.chType;
		this.msgContent = b.msgContent;
		this.msgCategory = b.msgCategory;
		this.msgType = b.msgType;
		this.msgID = b.msgID;
		this.senderID = b.senderID;
		this.senderNickname = b.senderNickname;
		this.senderProfileID = b.senderProfileID;
		this.sendTime = b.sendTime;
		this.timeToSend = b.timeToSend;
		this.isRead = b.isRead;
		this.encrypted = b.encrypted;
		this.extInfo = b.extInfo;
		this.recallStatus = b.recallStatus;
	}

	/**
	 * The builder returned here builds plain LTMessageResponse instances. Subclasses supply their
	 * own builder implementation.
	 */
	public static LTMessageResponseBuilder<?, ?> builder() {
		return new LTMessageResponseBuilderImpl();
	}

	public String getChID() {
		return this.chID;
	}

	public LTChannelType getChType() {
		return this.chType;
	}

	public String getMsgContent() {
		return this.msgContent;
	}

	public String getMsgCategory() {
		return this.msgCategory;
	}

	public LTMessageType getMsgType() {
		return this.msgType;
	}

	public String getMsgID() {
		return this.msgID;
	}

	public String getSenderID() {
		return this.senderID;
	}

	public String getSenderNickname() {
		return this.senderNickname;
	}

	public String getSenderProfileID() {
		return this.senderProfileID;
	}

	public Long getSendTime() {
		return this.sendTime;
	}

	public Long getTimeToSend() {
		return this.timeToSend;
	}

	public boolean isRead() {
		return this.isRead;
	}

	public Boolean getEncrypted() {
		return this.encrypted;
	}

	public String getExtInfo() {
		return this.extInfo;
	}

	public LTRecallStatus getRecallStatus() {
		return this.recallStatus;
	}

	public void setChID(String chID) {
		this.chID = chID;
	}

	public void setChType(LTChannelType chType) {
		this.chType = chType;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setMsgCategory(String msgCategory) {
		this.msgCategory = msgCategory;
	}

	public void setMsgType(LTMessageType msgType) {
		this.msgType = msgType;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public void setSenderNickname(String senderNickname) {
		this.senderNickname = senderNickname;
	}

	public void setSenderProfileID(String senderProfileID) {
		this.senderProfileID = senderProfileID;
	}

	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}

	public void setTimeToSend(Long timeToSend) {
		this.timeToSend = timeToSend;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setEncrypted(Boolean encrypted) {
		this.encrypted = encrypted;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	/**
	 * Jackson needs this no-argument constructor to create instances before it calls the setters.
	 */
	public LTMessageResponse() {
	}

	/**
	 * Arguments are assigned in declaration order. Swapping two String parameters would not be
	 * caught by the compiler.
	 */
	public LTMessageResponse(String chID, LTChannelType chType, String msgContent, String msgCategory, LTMessageType msgType, String msgID, String senderID, String senderNickname, String senderProfileID, Long sendTime, Long timeToSend, boolean isRead, Boolean encrypted, String extInfo, LTRecallStatus recallStatus) {
		this.chID = chID;
		this.chType = chType;
		this.msgContent = msgContent;
		this.msgCategory = msgCategory;
		this.msgType = msgType;
		this.msgID = msgID;
		this.senderID = senderID;
		this.senderNickname = senderNickname;
		this.senderProfileID = senderProfileID;
		this.sendTime = sendTime;
		this.timeToSend = timeToSend;
		this.isRead = isRead;
		this.encrypted = encrypted;
		this.extInfo = extInfo;
		this.recallStatus = recallStatus;
	}

	/**
	 * Every field is compared with null-safe equality, and isRead is compared as a primitive.
	 * canEqual is checked on the other object so that equality with a subclass instance stays
	 * symmetric.
	 */
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof LTMessageResponse)) return false;
		LTMessageResponse other = (LTMessageResponse) o;
		// If a subclass overrides canEqual, this check makes a base instance unequal to that
		// subclass instance in both directions.
		if (!other.canEqual(this)) return false;
		Object this$chID = getChID();
		Object other$chID = other.getChID();
		if (this$chID == null ? other$chID != null : !this$chID.equals(other$chID)) return false;
		Object this$chType = getChType();
		Object other$chType = other.getChType();
		if (this$chType == null ? other$chType != null : !this$chType.equals(other$chType)) return false;
		Object this$msgContent = getMsgContent();
		Object other$msgContent = other.getMsgContent();
		if (this$msgContent == null ? other$msgContent != null : !this$msgContent.equals(other$msgContent))
			return false;
		Object this$msgCategory = getMsgCategory();
		Object other$msgCategory = other.getMsgCategory();
		if (this$msgCategory == null ? other$msgCategory != null : !this$msgCategory.equals(other$msgCategory))
			return false;
		Object this$msgType = getMsgType();
		Object other$msgType = other.getMsgType();
		if (this$msgType == null ? other$msgType != null : !this$msgType.equals(other$msgType)) return false;
		Object this$msgID = getMsgID();
		Object other$msgID = other.getMsgID();
		if (this$msgID == null ? other$msgID != null : !this$msgID.equals(other$msgID)) return false;
		Object this$senderID = getSenderID();
		Object other$senderID = other.getSenderID();
		if (this$senderID == null ? other$senderID != null : !this$senderID.equals(other$senderID)) return false;
		Object this$senderNickname = getSenderNickname();
		Object other$senderNickname = other.getSenderNickname();
		if (this$senderNickname == null ? other$senderNickname != null : !this$senderNickname.equals(other$senderNickname))
			return false;
		Object this$senderProfileID = getSenderProfileID();
		Object other$senderProfileID = other.getSenderProfileID();
		if (this$senderProfileID == null ? other$senderProfileID != null : !this$senderProfileID.equals(other$senderProfileID))
			return false;
		Object this$sendTime = getSendTime();
		Object other$sendTime = other.getSendTime();
		if (this$sendTime == null ? other$sendTime != null : !this$sendTime.equals(other$sendTime)) return false;
		Object this$timeToSend = getTimeToSend();
		Object other$timeToSend = other.getTimeToSend();
		if (this$timeToSend == null ? other$timeToSend != null : !this$timeToSend.equals(other$timeToSend))
			return false;
		if (isRead() != other.isRead()) return false;
		Object this$encrypted = getEncrypted();
		Object other$encrypted = other.getEncrypted();
		if (this$encrypted == null ? other$encrypted != null : !this$encrypted.equals(other$encrypted)) return false;
		Object this$extInfo = getExtInfo();
		Object other$extInfo = other.getExtInfo();
		if (this$extInfo == null ? other$extInfo != null : !this$extInfo.equals(other$extInfo)) return false;
		Object this$recallStatus = getRecallStatus();
		Object other$recallStatus = other.getRecallStatus();
		if (this$recallStatus == null ? other$recallStatus != null : !this$recallStatus.equals(other$recallStatus))
			return false;
		return true;
	}

	/**
	 * Subclasses that add state must override this together with equals, so that mixed comparisons
	 * return false.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof LTMessageResponse;
	}

	/**
	 * The hash follows the same fields as equals. Each step multiplies by 59, a null field adds
	 * 43, and isRead adds 79 for true and 97 for false.
	 */
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object $chID = getChID();
		result = result * PRIME + ($chID == null ? 43 : $chID.hashCode());
		Object $chType = getChType();
		result = result * PRIME + ($chType == null ? 43 : $chType.hashCode());
		Object $msgContent = getMsgContent();
		result = result * PRIME + ($msgContent == null ? 43 : $msgContent.hashCode());
		Object $msgCategory = getMsgCategory();
		result = result * PRIME + ($msgCategory == null ? 43 : $msgCategory.hashCode());
		Object $msgType = getMsgType();
		result = result * PRIME + ($msgType == null ? 43 : $msgType.hashCode());
		Object $msgID = getMsgID();
		result = result * PRIME + ($msgID == null ? 43 : $msgID.hashCode());
		Object $senderID = getSenderID();
		result = result * PRIME + ($senderID == null ? 43 : $senderID.hashCode());
		Object $senderNickname = getSenderNickname();
		result = result * PRIME + ($senderNickname == null ? 43 : $senderNickname.hashCode());
		Object $senderProfileID = getSenderProfileID();
		result = result * PRIME + ($senderProfileID == null ? 43 : $senderProfileID.hashCode());
		Object $sendTime = getSendTime();
		result = result * PRIME + ($sendTime == null ? 43 : $sendTime.hashCode());
		Object $timeToSend = getTimeToSend();
		result = result * PRIME + ($timeToSend == null ? 43 : $timeToSend.hashCode());
		// Fixed constants stand for the primitive boolean, since it has no object hashCode to call
		// here.
		result = result * PRIME + (isRead() ? 79 : 97);
		Object $encrypted = getEncrypted();
		result = result * PRIME + ($encrypted == null ? 43 : $encrypted.hashCode());
		Object $extInfo = getExtInfo();
		result = result * PRIME + ($extInfo == null ? 43 : $extInfo.hashCode());
		Object $recallStatus = getRecallStatus();
		result = result * PRIME + ($recallStatus == null ? 43 : $recallStatus.hashCode());
		return result;
	}

	/**
	 * This concrete builder closes the self-type loop. self() returns this, so chained setters
	 * keep the concrete builder type.
	 */
	private static final class LTMessageResponseBuilderImpl extends LTMessageResponseBuilder<LTMessageResponse, LTMessageResponseBuilderImpl> {
		protected LTMessageResponseBuilderImpl self() {
			return this;
		}

		public LTMessageResponse build() {
			return new LTMessageResponse(this);
		}
	}

	/**
	 * C is the type being built and B is the concrete builder. Each setter returns B, so subclass
	 * builders can chain their own setters after these.
	 */
	public static abstract class LTMessageResponseBuilder<C extends LTMessageResponse, B extends LTMessageResponseBuilder<C, B>> extends LTIMResponse.LTIMResponseBuilder<C, B> {
		private String chID;
		private LTChannelType chType;
		private String msgContent;
		private String msgCategory;
		private LTMessageType msgType;
		private String msgID;
		private String senderID;
		private String senderNickname;
		private String senderProfileID;
		private Long sendTime;
		private Long timeToSend;
		private boolean isRead;
		private Boolean encrypted;
		private String extInfo;
		private LTRecallStatus recallStatus;

		public B chID(String chID) {
			this.chID = chID;
			return self();
		}

		public B chType(LTChannelType chType) {
			this.chType = chType;
			return self();
		}

		public B msgContent(String msgContent) {
			this.msgContent = msgContent;
			return self();
		}

		public B msgCategory(String msgCategory) {
			this.msgCategory = msgCategory;
			return self();
		}

		public B msgType(LTMessageType msgType) {
			this.msgType = msgType;
			return self();
		}

		public B msgID(String msgID) {
			this.msgID = msgID;
			return self();
		}

		public B senderID(String senderID) {
			this.senderID = senderID;
			return self();
		}

		public B senderNickname(String senderNickname) {
			this.senderNickname = senderNickname;
			return self();
		}

		public B senderProfileID(String senderProfileID) {
			this.senderProfileID = senderProfileID;
			return self();
		}

		public B sendTime(Long sendTime) {
			this.sendTime = sendTime;
			return self();
		}

		public B timeToSend(Long timeToSend) {
			this.timeToSend = timeToSend;
			return self();
		}

		public B isRead(boolean isRead) {
			this.isRead = isRead;
			return self();
		}

		public B encrypted(Boolean encrypted) {
			this.encrypted = encrypted;
			return self();
		}

		public B extInfo(String extInfo) {
			this.extInfo = extInfo;
			return self();
		}

		public B recallStatus(LTRecallStatus recallStatus) {
			this.recallStatus = recallStatus;
			return self();
		}

		/**
		 * Every subclass builder returns itself here, which lets the inherited setters return the
		 * subclass builder type.
		 */
		protected abstract B self();

		public abstract C build();

		public String toString() {
			return "LTMessageResponse.LTMessageResponseBuilder(super=" + super.toString() + ", chID=" + this.chID + ", chType=" + this.chType + ", msgContent=" + this.msgContent + ", msgCategory=" + this.msgCategory + ", msgType=" + this.msgType + ", msgID=" + this.msgID + ", senderID=" + this.senderID + ", senderNickname=" + this.senderNickname + ", senderProfileID=" + this.senderProfileID + ", sendTime=" + this.sendTime + ", timeToSend=" + this.timeToSend + ", isRead=" + this.isRead + ", encrypted=" + this.encrypted + ", extInfo=" + this.extInfo + ", recallStatus=" + this.recallStatus + ")";
		}
	}
}
