// Plain stand-in for the QQ SDK (Tencent QQ Open SDK, com.tencent.tauth): the error a share reports.
package com.tencent.tauth;

public class UiError {
}
