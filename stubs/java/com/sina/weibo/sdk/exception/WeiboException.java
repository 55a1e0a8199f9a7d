// Stand-in for the old Weibo SDK: an error of a Weibo call (this stand-in raises none).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
