/*
 * Empty class with no fields, methods or behavior.
 */
package com.evrovan.cameratest.online;

public class AROcrConvert {
}
