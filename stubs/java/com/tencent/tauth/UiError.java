// Stand-in for the QQ open SDK: the error a QQ call reports (this stand-in reports none).
package com.tencent.tauth;

public class UiError {
}
