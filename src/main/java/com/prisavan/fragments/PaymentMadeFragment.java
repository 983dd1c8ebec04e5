/*
 * Lists only paid orders, by returning state "1" to the parent's request.
 */
package com.prisavan.fragments;

/**
 * The paid orders of "my orders".
 */
public class PaymentMadeFragment extends PaymentToBeMadeFragment {

    @Override
    protected String orderState() {
        return "1";
    }
}
