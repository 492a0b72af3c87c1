/*
 * Registers a chat visit with the server over the PEX connection and handles the reply as the
 * request's own callback. sendAddVisit gathers visitor, visit, message and SDK state into request
 * parameters and posts them to the addvist.wms endpoint. It marks the conversation id as the
 * pending ack key in SdkState so the same visit is not sent twice while one request is in flight,
 * and every completion or failure path clears that key. A reply carrying CU_ID goes to the sync
 * thread. Errors, failures and timeouts mark a message as failed or not sent, broadcast an
 * invalid-operation event and reset the syncing flag, while an EMBEDOFFLINE reply starts a
 * leave-message task.
 */
package app.chat3;

import android.content.ContentResolver;
import android.content.Intent;

import com.zoho.livechat.android.provider.ChatContract;
import com.zoho.livechat.android.provider.ChatStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat.VisitorChat;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

import app.json.JsonParser;
import protocol.PexProtocol;

import wms.WmsException;

import pex.PexCallback;
import pex.PexError;
import pex.PexException;
import pex.PexMessage;
import pex.PexRequest;
import pex.PexResponse;

import app.helpers.ChatUtils;
import app.helpers.SdkState;

import app.chat2.AppContext;
import app.chat2.LocationInfo;

import app.callbacks.LeaveMessageTask;

import app.chat4.AppPrefs;
import app.chat4.ChatHelper;

public class AddVisitHandler implements PexCallback {

	/**
	 * Supplies the conversation id (also used as ack key and pending key), department, question,
	 * attender, visitor id and chat id.
	 */
	public Chat visitInfo;
	/**
	 * May be null; when present, its responded metadata and message id are sent, and its status is
	 * changed on failure.
	 */
	public ChatMessage2 message;
	/**
	 * Sent as autotrigger=true and passed on to onVisitAdded on success.
	 */
	public boolean autoTrigger;
	/**
	 * When true, onComplete and onNotSent leave the message status unchanged; handleFailure does
	 * not check it.
	 */
	public boolean saveOnFailure;

	public AddVisitHandler(Chat visitInfo, ChatMessage2 message, boolean autoTrigger, boolean saveOnFailure) {
		this.visitInfo = visitInfo;
		this.message = message;
		this.autoTrigger = autoTrigger;
		this.saveOnFailure = saveOnFailure;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onComplete(PexResponse response, boolean complete) {
		// Clears the pending ack key on any completion so the same visit can be sent again.
		SdkState.clearPendingAckKey();
		if (response !=null && complete) {
			ChatUtils.log("Mobilisten AddVisit API - " + complete + " Response = " + response);
			// The reply must hold a "d" list whose first element holds an "objString" table; the
			// branches below look for known keys in that table.
			Hashtable reply = (Hashtable) response.getContent();
			ArrayList responseArray = (ArrayList) reply.get("d");
			Hashtable replyObject = (Hashtable) responseArray.get(0);
			Hashtable replyString = (Hashtable) replyObject.get("objString");
			if(replyString.containsKey("CU_ID")) {
				// A CU_ID key means the visit was created, so the whole first element goes to the
				// sync thread with the conversation id.
				ChatHelper.getSyncThread().onVisitAdded(replyObject,visitInfo.getConversationId(),autoTrigger);
			} else if(replyString.containsKey("exception") || replyString.containsKey("ERROR")
					&& !"EMBEDOFFLINE".equalsIgnoreCase(ChatUtils.asString(replyString.get("ERROR")))) {
				// An error other than the offline one fails the message like an exception.
				if (!saveOnFailure && message != null) {
					message.setStatus(ChatContract.MessageStatus.FAILURE.getCode());
					ContentResolver contentResolver =  AppContext.getInstance().getContext().getContentResolver();
					ChatStore.INSTANCE.updateMessage(contentResolver, message);
				}
				// Listeners on the local "receivelivechat" action get message=onInvalidOperation,
				// the same event handleFailure sends.
				Intent intent = new Intent("receivelivechat");
				intent.putExtra("message","onInvalidOperation");
				LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
				SdkState.setSyncing(false);
			} else if(replyString.containsKey("ERROR")) {
				String errorCode = ChatUtils.asString(replyString.get("ERROR"));
				if(errorCode.equalsIgnoreCase("EMBEDOFFLINE")) {
					SdkState.setSyncing(false);
					// An offline reply turns the visit into a left message carrying the same anon
					// id, question, department and conversation id.
					LeaveMessageTask leaveMsg = new LeaveMessageTask(ChatUtils.getAnnonId(),visitInfo.getQuestion(),visitInfo.getDepartmentId(),visitInfo.getConversationId());
					leaveMsg.start();
				}
			}
		}

	}

	public void sendAddVisit() {
		Hashtable params = new Hashtable();
		// Optional values are added only when non-null, because Hashtable.put throws on a null
		// value.
		if (ChatUtils.getVisitorName() != null) {
			params.put("name", ChatUtils.getVisitorName());
		}
		if (AppContext.VisitorInfo.getEmail() != null) {
			params.put("email", AppContext.VisitorInfo.getEmail());
		}
		if (AppContext.VisitorInfo.getPhone() != null) {
			params.put("phone", AppContext.VisitorInfo.getPhone());
		}
		if (visitInfo.getDepartmentId() != null) {
			params.put("deptid", visitInfo.getDepartmentId());
		}
		if (visitInfo.getQuestion() != null) {
			params.put("ques", visitInfo.getQuestion());
		}
		if (message != null) {
			Hashtable meta = message.getResponded();
			if (meta != null) {
				// The responded metadata is sent as a JSON string built from its table.
				params.put("meta", new JSONObject(meta).toString());
			}
		}
		// Added with no null check, so getAnnonId must return a value here or put throws.
		params.put("annonid", ChatUtils.getAnnonId());
		if (ChatUtils.getUvid() != null) {
			params.put("uvid", ChatUtils.getUvid());
		}
		if (ChatUtils.getEmbedUserName() != null) {
			params.put("embeduname", ChatUtils.getEmbedUserName());
		}
		if (ChatUtils.getLsid() != null) {
			params.put("lsid", ChatUtils.getLsid());
		}
		if (visitInfo.getVisitorId() != null) {
			params.put("visitorid", visitInfo.getVisitorId());
		}
		if(!AppContext.VisitorInfo.getCustomInfo().isEmpty()) {
			params.put("cinfo",JsonParser.toJson(AppContext.VisitorInfo.getCustomInfo()));
		}
		// The visit's own attender email takes priority; otherwise the current agent's email is
		// used, and when both are null the key is omitted.
		if (visitInfo.getAttenderEmail() != null) {
			params.put("attenderemail", visitInfo.getAttenderEmail());
		} else if (AppContext.AgentInfo.getEmail() != null) {
			params.put("attenderemail", AppContext.AgentInfo.getEmail());
		}
		if (visitInfo.getAttenderName() != null) {
			params.put("attender", visitInfo.getAttenderName());
		}
		if (this.autoTrigger) {
			params.put("autotrigger", "true");
		}
		if (ChatUtils.getAvuid() != null) {
			params.put("avuid", ChatUtils.getAvuid());
		}
		if (ChatUtils.getCvuid() != null) {
			params.put("cvuid", ChatUtils.getCvuid());
		}
		if (ChatUtils.getZldp() != null) {
			params.put("_zldp", ChatUtils.getZldp());
		}
		// subscribe goes out only on the first send after a start; stopStarted clears the flag, so
		// later sends omit it.
		if (SdkState.isStarted()) {
			params.put("subscribe", String.valueOf(SdkState.isTransferRequested()));
			SdkState.stopStarted();
		}
		params.put("includebots", "true");
		params.put("isbotchat", "true");
		if (message != null) {
			params.put("msgid", message.getMsgId());
		}
		params.put("questionasmessage", "true");
		// Uses the same conversation id that is stored below as the pending ack key.
		params.put("ack_key", visitInfo.getConversationId());
		if (AppContext.VisitorInfo.getLocation() != null) {
			LocationInfo location = AppContext.VisitorInfo.getLocation();
			Hashtable address = new Hashtable();
			address.put("latitude", location.getLatitude());
			address.put("longitude", location.getLongitude());
			if (location.getCountry() != null) {
				address.put("country", location.getCountry());
			}
			if (location.getCity() != null) {
				address.put("city", location.getCity());
			}
			if (location.getState() != null) {
				address.put("state", location.getState());
			}
			if (location.getCountryCode() != null) {
				address.put("country_code", location.getCountryCode());
			}
			if (location.getZip() != null) {
				address.put("zip", location.getZip());
			}
			// The address is sent as the Hashtable toString form, such as {city=X, latitude=1.0},
			// not as JSON.
			params.put("address", address.toString());
		}

		// When the connection is not CONNECTED, nothing is sent, no callback fires and neither the
		// pending key nor the syncing flag changes.
		if (PexConnectionManager.getConnectionState() == PexConnectionManager.ConnectionState.CONNECTED) {
			try {
				PexRequest request = new PexRequest(PexProtocol.REQUEST_TYPE, ChatUtils.getScreenName() + "/addvist.wms", params);
				request.addHeader("X-Pex-Agent", AppPrefs.getPexAgent()); // No I18N
				request.addHeader("X-appkey", ChatUtils.getAppKey());
				request.addHeader("X-accesskey", ChatUtils.getAccessKey());
				request.addHeader("X-bundleid", AppContext.getInstance().getContext().getPackageName());
				request.addHeader("X-Mobilisten-Version", ChatUtils.getSdkVersionCode() + "");
				request.addHeader("X-Mobilisten-Version-Name", ChatUtils.getSdkVersionName());
				request.addHeader("X-Mobilisten-Platform", ChatUtils.getPlatform());
				request.addHeader("X-SIQ-Channel", "android");
				request.setMethod("POST");  // No I18N
				request.setCallback(this);
				// The ack key stored as pending blocks a second send of the same visit while
				// one is in flight; completion or failure clears it, so it is stored before the
				// send, whose answer may come first.
				boolean inFlight = visitInfo.getConversationId().equals(SdkState.getPendingAckKey());
				SdkState.setPendingAckKey(visitInfo.getConversationId());
				// Syncing is set even when a send already in flight skips this one; that earlier
				// request's callbacks reset it.
				SdkState.setSyncing(true);
				if (!inFlight) {
					PexConnectionManager.sendMessage(request);
				}
			} catch (PexException e) {
				// If either exception escapes building the request, the pending key is cleared so
				// a later call is not seen as in flight.
				SdkState.clearPendingAckKey();
				ChatUtils.log("Add Visitor PEX Exception: " + e.getMessage()); // No I18N
			} catch (WmsException e) {
				SdkState.clearPendingAckKey();
				ChatUtils.log("Add Visitor WMS Event exception " + e.getMessage()); // No I18N
			}
		}
	}
	/**
	 * Partial responses and acks need no handling; only final outcomes change state.
	 */
	@Override
	public void onPartialResponse(PexResponse response) {
	}

	@Override
	public void onNotSent(PexMessage msg) {
		// Clears the pending ack key and the syncing state, so the visit can be sent again.
		SdkState.clearPendingAckKey();
		SdkState.setSyncing(false);
		// A request that never left is marked NOTSENT, not FAILURE, so it can be told apart from a
		// rejected one.
		if (!saveOnFailure && message != null) {
			ContentResolver contentResolver = AppContext.getInstance().getContext().getContentResolver();
			message.setStatus(ChatContract.MessageStatus.NOTSENT.getCode());
			ChatStore.INSTANCE.updateMessage(contentResolver, message);
		}
	}

	@Override
	public void onFailure(PexError error) {
		// Failure and timeout share handleFailure, so both end with a FAILURE status, the
		// broadcast and a syncing reset.
		ChatUtils.log("Mobilisten AddVisit API - onFailure");
		handleFailure();
	}

	@Override
	public void onTimeout(PexMessage message) {
		ChatUtils.log("Mobilisten AddVisit API - onTimeOut");
		handleFailure();
	}

	@Override
	public void onAck(PexResponse response) {
	}

	/**
	 * Unlike onComplete and onNotSent, this path updates a message status whatever saveOnFailure
	 * holds.
	 */
	public final void handleFailure() {
		SdkState.clearPendingAckKey();
		ContentResolver contentResolver =  AppContext.getInstance().getContext().getContentResolver();
		boolean needConversation = false;
		VisitorChat currentOpr = SdkState.getCurrentOperator();
		// With a current operator whose form type is not "conversation", this handler's own
		// message is marked; otherwise, including with no operator, the message is looked up by
		// the visit's chat id.
		if (currentOpr != null && !"conversation".equalsIgnoreCase(currentOpr.getFormType())) {
			needConversation = true;
		}
		ChatMessage2 fallbackMsg = needConversation ? message : ChatUtils.findMessage(visitInfo.getChatId());
		// With no message to mark, only the broadcast and the syncing reset follow.
		if (fallbackMsg != null) {
			fallbackMsg.setStatus(ChatContract.MessageStatus.FAILURE.getCode());
			ChatStore.INSTANCE.updateMessage(contentResolver, fallbackMsg);
		}
		Intent intent = new Intent("receivelivechat");
		intent.putExtra("message","onInvalidOperation");
		LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
		SdkState.setSyncing(false);
	}
}
