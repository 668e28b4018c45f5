// Stand-in for UMeng update's answer about a newer version.
package com.umeng.update;

public class UpdateResponse {
}
