package com.valrovan.sdk.vo;

/**
 * The outcome of a charge handed to OnChargeListener.onSuccess; it carries nothing the game reads.
 */
public class PayResult {
}
