// Stand-in for the rendering SDK's global scroll listener.
package com.taobao.weex.common;

public interface d extends OnWXScrollListener {
}
