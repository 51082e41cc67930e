// Stand-in for the rendering SDK's http adapter interface.
package com.taobao.weex.a;

import com.taobao.weex.common.p;

public interface h {
    void a(p request, i listener);
}
