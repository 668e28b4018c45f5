/*
 * Declares an empty public class in the recharge package, with no members.
 */
package com.garlanex.app.store.data.recharge;

public class RechargeStub {
}
