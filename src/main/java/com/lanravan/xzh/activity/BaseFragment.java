package com.lanravan.xzh.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.lanravan.xzh.chat.bean.SGWMessage;
import com.lanravan.xzh.chat.bean.SGWUser;
import com.lanravan.xzh.chat.listener.SGWContactListener;
import com.lanravan.xzh.chat.log.SGWLog;

import java.util.List;

/**
 * The type argument is the activity class this fragment expects to be attached to; no check is
 * made that the host really is one.
 */
public class BaseFragment<T> extends Fragment {

	private T parentActivity = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is unchecked because of erasure, so a host of the wrong type fails only later,
		// where the caller assigns the result of getRealActivity to a concrete type.
		parentActivity = (T) activity;
	}
	
	/**
	 * Returns null until onAttach has run, so calling it from a constructor or field initializer
	 * yields null.
	 */
	public T getRealActivity(){
		return parentActivity;
	}
	
	
	/**
	 * when you want to update ui after chat created in background,you can override this method.
	 */
	protected void doAfterChatCreated(String toJID,boolean createdLocally) {
		// Every doAfter hook below only logs by default; a subclass overrides the ones it cares
		// about and need not call super.
		SGWLog.d("doAfterChatCreated called.");
	}

	/**
	 * when you want to update ui after message arrived,you can override this method.
	 */
	protected void doAfterMsgReceived(SGWMessage msg) {
		SGWLog.d("doAfterMsgReceived called.");
	}

	/**
	 * when you want to update ui after contact(SGWUser) added,you can override this method
	 * @param addedContacts ：newly added contacts
	 * @param mode ： contact source，which represents where the contact was added from
	 */
	protected void doAfterContactAdded(List<SGWUser> addedContacts, SGWContactListener.ContactChangeMode mode) {
		SGWLog.d("doAfterContactAdded called.");
	}

	/**
	 * when you want to update ui after contact(SGWUser) updated,you can override this method
	 * @param updatedContact : newly updated contact
	 */
	protected void doAfterContactUpdated(SGWUser updatedContact) {
		SGWLog.d("doAfterContactUpdated called.");
	}

	/**
	 * when you want to update ui after contact's portrait(SGWUser, including group, SGWChatRoom) updated, you can override this method
	 * @param contactJID : jid of updated contact
	 */
	protected void doAfterContactPortraitUpdated(String contactJID) {
		SGWLog.d("doAfterContactPortraitUpdated called.");
	}

	/**
	 * when you want to update ui after contact deleted,you can override this method
	 * @param contactJIDs ： jids of deleted contacts
	 * @param mode ： change mode of the deletion
	 */
	protected void doAfterContactDeleted(String[] contactJIDs, SGWContactListener.ContactChangeMode mode) {
		SGWLog.d("doAfterContactDeleted called.");
	}

	/**
	 * when you want to update ui after Group Inivate Received，you can override this method
	 * @return void
	 */
	protected void doAfterGroupInivateReceived() {
		SGWLog.d("doAfterGroupInivateReceived called.");
	}


	/**
	 * when you want to update ui after Group Destroyed Received，you can override this method
	 * @return void
	 */
	protected void doAfterGroupDestroyedReceived() {
		// The log text repeats the invite hook's name, so log lines alone cannot tell this hook
		// from the invite hook.
		SGWLog.d("doAfterGroupInivateReceived called.");
	}


	/**
	 * when you want to update ui after Group Kick, you can override this method
	 * @return void
	 */
	protected void doAfterGroupKickReceived(){
		// Also logs the invite hook's name, so kick events look like invites in the log.
		SGWLog.d("doAfterGroupInivateReceived called.");
	}
	
	/**
	 * when a msg receipt received,you can override this method
	 * @param fromJid ：sender jid
	 * @param toJid ： receiver jid
	 * @param messageId ： msg id
	 */
	protected void doAfterMsgReceiptReceived(String fromJid, String toJid, String messageId){
		SGWLog.d("doAfterMsgReceiptReceived called.");
	}

	/**
	 * when you receive public msg,you can override this method
	 * @param toJID :official account's jid
	 * @param msg : msg received
	 */
	protected void doAfterPublicMsgReceived(String toJID, SGWMessage msg) {
		SGWLog.d("doAfterPublicMsgReceived called.");
	}

	/**
	 * push netStatu to UI
	 * @param netStatu 网络状态
	 * @return void
	 */
	protected void pushNetStatu(boolean netStatu){
		// Logs the public-message hook's name, not this method's, and ignores netStatu by default.
		SGWLog.d("doAfterPublicMsgReceived called.");
	}
}
