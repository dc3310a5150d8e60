/*
 * Reads an Android system property by calling the hidden android.os.SystemProperties.get(String)
 * through reflection. The Method found on the first call is cached in a static field for later
 * calls, and any failure, including a missing class, yields an empty string.
 */
package com.weldelio.util;

import java.lang.reflect.Method;

public class SystemProperties  
{  
    private static Method getMethod = null;
       
    public static String get( String name )  
    {  
        String value = "";
        try 
        {  
            if (null == getMethod)
            {
                Class<?> c = Class.forName( "android.os.SystemProperties" );  
                getMethod = c.getMethod( "get", new Class[] { String.class } );
            }
            if (null != getMethod)
                value = (String) getMethod.invoke( null, new Object[] { new String( name ) } );  
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        catch (Throwable tr) {}
        return value;      
    }  
}
