// Stand-in for the Tapjoy SDK's action request (ad service, not rebuilt): the stand-in never makes one.
package com.tapjoy;

public interface TJActionRequest {
}
