/*
 * Declares the FamCallProtocol class, which has no fields or methods.
 */
package com.bravolin.sdk.famcall;

public class FamCallProtocol {
}
