// Stand-in for the VK SDK's VKList.
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKList<T> extends ArrayList<T> {
}
