/*
 * Constants for four social network types and the URL scheme that SinaWeibo builds its callback
 * URL from.
 */
package com.weldelio.util;

public class SNS {
	public static final int TYPE_SINA =	1 ;  //新浪
	public static final int TYPE_TENCENT = 2 ;  //腾迅
	public static final int TYPE_KAIXIN = 3 ;  //开心
	public static final int TYPE_RENREN = 4 ;  //人人
	public static final String SNS_SCHEMA = "ebusinessschema://"  ;

}
