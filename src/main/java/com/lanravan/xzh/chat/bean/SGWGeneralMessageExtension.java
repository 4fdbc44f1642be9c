/*
 * Carries an interface name and a parameter map as a message extension with detail type
 * "webcommonMsg". The parcel holds only the name and the map. toXML emits just an empty sgwexp
 * element with its namespace, so neither field nor the type attributes reach the XML.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class SGWGeneralMessageExtension extends SGWMessageExtension
{
    
    private String interfaceName;
    
    private Map<String, Object> param = new HashMap<String, Object>();
    
    public static final Parcelable.Creator<SGWMessageExtension> CREATOR =
        new Parcelable.Creator<SGWMessageExtension>()
        {
            
            @Override
            public SGWMessageExtension createFromParcel(Parcel in)
            {
                // Same order as writeToParcel: name first, then the map
                String name = in.readString();
                Map<String, Object> map = new HashMap<String, Object>();
                // readMap fills the new map and uses the class loader given to resolve Parcelable
                // values stored in it. messageType and groupMsgFrom are not restored and fall back
                // to the base-class defaults.
                in.readMap(map, SGWGeneralMessageExtension.class.getClassLoader());
                return new SGWGeneralMessageExtension(name, map);
            }
            
            @Override
            public SGWMessageExtension[] newArray(int size)
            {
                return null;
            }
        };
    
    public SGWGeneralMessageExtension(String interfaceName, Map<String, Object> param)
    {
        this.interfaceName = interfaceName;
        // Keeps the caller's map object itself and replaces the empty HashMap from the field
        // initializer. Later changes made by the caller are visible here, and a null argument
        // leaves param null.
        this.param = param;
        super.setDetailType(SGWMessage.Type.GENERAL.getName());
    }
    
    public String getInterfaceName()
    {
        return interfaceName;
    }
    
    public void setInterfaceName(String interfaceName)
    {
        this.interfaceName = interfaceName;
    }
    
    public Map<String, Object> getParam()
    {
        return param;
    }
    
    public void setParam(Map<String, Object> param)
    {
        this.param = param;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(interfaceName);
        // Parcel.writeMap accepts only values that Parcel can write, such as strings, numbers and
        // Parcelables. Other value types make it throw at runtime.
        dest.writeMap(param);
    }
    
    @Override
    public CharSequence toXML()
    {
        XmlStringBuilder xsb = new XmlStringBuilder(this);
        xsb.closeEmptyElement();
        return xsb.toString();
    }
    
}
