/*
 * Holds one public account's settings as seen by a logged-in user: account id, jid, display name,
 * icon, abstract text, menu text, and a set of integer and boolean flags. It is a plain
 * Serializable bean with no logic. Each getter returns its field as set, and fields never set stay
 * null, 0 or false.
 */
package com.lanravan.xzh.chat.bean;

import java.io.Serializable;

public class SGWOfficialAccountInfo implements Serializable
{
    /**
     * A fixed serial version lets serialized instances still load after compatible edits to this
     * class. Changing the value makes streams written earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4373418876130193788L;
    
    /**
     * isForced and isReceive are stored as int, while the flags further down are booleans. No
     * range is enforced, so any int value is kept as given.
     */
    private int isForced;
    
    private int isReceive;
    
    private String loginUserId;
    
    private String pubaccount;
    
    private String pubjid;
    
    private String pubname;
    
    private String pubicon;
    
    private String pubabstract;
    
    /**
     * Held as a raw string; this class does no parsing or validation of it.
     */
    private String pubmenu;
    
    private boolean canAcceptMessage;
    
    private boolean canProvideLocation;
    
    private boolean interested;
    
    public int getIsReceive()
    {
        return isReceive;
    }
    
    public void setIsReceive(int isReceive)
    {
        this.isReceive = isReceive;
    }
    
    public int getIsForced()
    {
        return isForced;
    }
    
    public void setIsForced(int isForced)
    {
        this.isForced = isForced;
    }
    
    public String getLoginUserId()
    {
        return loginUserId;
    }
    
    public void setLoginUserId(String loginUserId)
    {
        this.loginUserId = loginUserId;
    }
    
    public String getPubaccount()
    {
        return pubaccount;
    }
    
    public void setPubaccount(String pubaccount)
    {
        this.pubaccount = pubaccount;
    }
    
    public String getPubname()
    {
        return pubname;
    }
    
    public void setPubname(String pubname)
    {
        this.pubname = pubname;
    }
    
    public String getPubicon()
    {
        return pubicon;
    }
    
    public void setPubicon(String pubicon)
    {
        this.pubicon = pubicon;
    }
    
    public String getPubabstract()
    {
        return pubabstract;
    }
    
    public void setPubabstract(String pubabstract)
    {
        this.pubabstract = pubabstract;
    }
    
    public String getPubmenu()
    {
        return pubmenu;
    }
    
    public void setPubmenu(String pubmenu)
    {
        this.pubmenu = pubmenu;
    }
    
    public boolean isCanAcceptMessage()
    {
        return canAcceptMessage;
    }
    
    public void setCanAcceptMessage(boolean canAcceptMessage)
    {
        this.canAcceptMessage = canAcceptMessage;
    }
    
    public boolean isCanProvideLocation()
    {
        return canProvideLocation;
    }
    
    public void setCanProvideLocation(boolean canProvideLocation)
    {
        this.canProvideLocation = canProvideLocation;
    }
    
    public boolean isInterested()
    {
        return interested;
    }
    
    public void setInterested(boolean interested)
    {
        this.interested = interested;
    }
    
    public String getPubjid()
    {
        return pubjid;
    }
    
    public void setPubjid(String pubjid)
    {
        this.pubjid = pubjid;
    }
}
