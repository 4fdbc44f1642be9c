/*
 * Models a chat message: id, time, chat kind, content kind, delivery status, endpoints, body and a
 * list of SGWMessageExtension packet extensions. The nested Type and ChatType enums carry wire
 * names, and Status carries numeric codes. Parceling writes and reads the scalar fields in one
 * fixed order, with the enums stored by ordinal. The extension list is not parcelled, so a message
 * rebuilt from a parcel starts with no extensions.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravan.xzh.chat.SGWConnectionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SGWMessage implements Parcelable, Cloneable
{
	/**
	 * GENERAL here and ChatType.COMMONMSG use the same name string, so a lookup by name alone
	 * cannot tell which enum it came from.
	 */
	public static enum Type
	{
		TXT("text"),
		IMAGE("picture"),
		VIDEO("video"),
		AUDIO("voice"),
		FILE("file"),
		LOCATION("location"), 
		VCARD("vcard"),
		PUBLIC("public"),
		SYSTEM("system"),
		GENERAL("webcommonMsg");

		private String nm;

		private Type(String name)
		{
			this.nm = name;
		}

		public String getName()
		{
			return this.nm;
		}
	};

	public static enum Status
	{
		//  发送失败
		SEND_FAILED(0),
		//  发送成功
		SEND_SUCCEED(1),
		//  消息已读
		RECEIPT_READ(2), 
		//  消息已到达，还未读
		SELF_UNREAD(3),
		//  消息已到达并已读
		SELF_READ(4), 
		//  消息正在发送
		SEND_ING(5),

		//  消息发送确认
		RECEIPT_SEND(9);

		private int value;

		private Status(int aValue)
		{
			this.value = aValue;
		}

		public int getValue()
		{
			return this.value;
		}

		/**
		 * Maps a code from getValue back to its constant. Any code without a case, such as 6, 7, 8
		 * or a negative number, yields null, so callers must check the result.
		 */
		public static Status fromValue(int aValue)
		{
			Status status = null;
			switch (aValue)
			{
				case 0:
					status = SEND_FAILED;
					break;
				case 1:
					status = SEND_SUCCEED;
					break;
				case 2:
					status = RECEIPT_READ;
					break;
				case 3:
					status = SELF_UNREAD;
					break;
				case 4:
					status = SELF_READ;
					break;
				case 5:
					status = SEND_ING;
					break;
				case 9:
					status = RECEIPT_SEND;
					break;
			}
			return status;
		}
	};

	public static enum ChatType
	{
		CHAT("chat"),
		GROUPCHAT("groupchat"),
		PUBLICCHAT("publicchat"),
		GROUPICON("groupIcon"),
		
		COMMONMSG("webcommonMsg"),
		
		SYSTEM("system");
		private String chatName;

		private ChatType(String name)
		{
			this.chatName = name;
		}

		public String getName()
		{
			return this.chatName;
		}
	};

	public static final Parcelable.Creator<SGWMessage> CREATOR = new Creator<SGWMessage>()
	{
		public SGWMessage createFromParcel(Parcel pack)
		{
			SGWMessage message = new SGWMessage();
			message.setMsgId(pack.readString());
			message.setMsgTime(pack.readLong());
			// Enums are read by ordinal, matching writeToParcel, so reordering or inserting
			// constants changes the meaning of parcels already written. Status travels by ordinal,
			// not by getValue, which means RECEIPT_SEND is written as 6, not 9.
			message.setChatType(ChatType.values()[pack.readInt()]);
			message.setType(Type.values()[pack.readInt()]);
			message.setStatus(Status.values()[pack.readInt()]);
			message.setFrom(pack.readString());
			message.setTo(pack.readString());
			message.setBody(pack.readString());
			message.setGroupMsgFrom(pack.readString());
			return message;
		}

		public SGWMessage[] newArray(int size)
		{
			return new SGWMessage[size];
		}
	};

	private String msgId;
	private long msgTime;
	private ChatType chatType;
	private Type type;
	private Status status;
	private String from;
	private String to;
	private String body;

	/**
	 * Each add copies the backing array, and iteration works on a snapshot, so adding while
	 * another thread loops over the list does not throw ConcurrentModificationException.
	 */
	private final List<SGWMessageExtension> extensions = new CopyOnWriteArrayList<SGWMessageExtension>();

	private String groupMsgFrom;

	public String getGroupMsgFrom()
	{
		return groupMsgFrom;
	}

	public void setGroupMsgFrom(String groupMsgFrom)
	{
		this.groupMsgFrom = groupMsgFrom;
	}

	public SGWMessage()
	{
	}

	public SGWMessage(String msgId, long msgTime, ChatType chatType, Type type,
			Status status, String from, String to, String body, String groupMsgFrom)
	{
		this.msgId = msgId;
		this.msgTime = msgTime;
		this.chatType = chatType;
		this.type = type;
		this.status = status;
		this.from = from;
		this.to = to;
		this.body = body;
		this.groupMsgFrom = groupMsgFrom;
	}

	public String getMsgId()
	{
		return this.msgId;
	}

	public void setMsgId(String msgId)
	{
		this.msgId = msgId;
	}

	public long getMsgTime()
	{
		return this.msgTime;
	}

	public void setMsgTime(long msgTime)
	{
		this.msgTime = msgTime;
	}

	public ChatType getChatType()
	{
		return this.chatType;
	}

	public void setChatType(ChatType chatType)
	{
		this.chatType = chatType;
	}

	public Type getType()
	{
		return this.type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	public SGWMessage.Status getStatus()
	{
		return this.status;
	}

	public void setStatus(SGWMessage.Status status)
	{
		this.status = status;
	}

	public String getFrom()
	{
		return this.from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public String getTo()
	{
		return this.to;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public String getBody()
	{
		return this.body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public List<SGWMessageExtension> getExtensions()
	{
		return extensions;
	}

	/**
	 * Returns the live list itself rather than a copy, so callers can chain further adds onto it.
	 */
	public List<SGWMessageExtension> addExtension(SGWMessageExtension ex)
	{
		extensions.add(ex);
		return extensions;
	}

	/**
	 * Returns the first extension whose namespace and element name equal the SGWMessageExtension
	 * constants, or null. The base class returns those constants from both getters, so the first
	 * element matches unless a subclass overrides them.
	 */
	public SGWMessageExtension getExtension()
	{
		if (extensions != null)
		{
			for (SGWMessageExtension ext : extensions)
			{
				if (SGWMessageExtension.NAMESPACE.equals(ext.getNamespace())
						&& SGWMessageExtension.ELEMENTNAME.equals(
								ext.getElementName()))
				{
					return ext;
				}
			}
		}
		
		return null;
	}

	/**
	 * Compares against SGWConnectionManager.getCurrentUserId(). from must be non-null, or this
	 * throws NullPointerException.
	 */
	public boolean isSentFromMe()
	{
		return this.from.equals(SGWConnectionManager.getCurrentUserId());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * chatType, type and status must be non-null because ordinal() is called on each. The order of
	 * writes must match createFromParcel field for field.
	 */
	public void writeToParcel(Parcel pack, int flags)
	{
		pack.writeString(msgId);
		pack.writeLong(msgTime);
		pack.writeInt(chatType.ordinal());
		pack.writeInt(type.ordinal());
		pack.writeInt(status.ordinal());
		pack.writeString(from);
		pack.writeString(to);
		pack.writeString(body);
		pack.writeString(groupMsgFrom);
	}

	@Override
	public String toString()
	{
		return "SGWMessage [msgId=" + msgId + ", msgTime=" + msgTime
				+ ", chatType=" + chatType + ", type=" + type + ", status="
				+ status + ", from=" + from + ", to=" + to + ", body=" + body
				+ ", extensions=" + extensions + "]";
	}
}
