// Stand-in for the QQ open SDK (com.tencent.tauth): a share's error.
package com.tencent.tauth;

/**
 * Empty here; the QQ SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
