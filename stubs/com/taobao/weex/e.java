// Stand-in for the rendering SDK's init config builder: the adapters and JS framework text.
package com.taobao.weex;

public class e {
    public com.taobao.weex.a.h oX;
    public Object oY;
    public com.taobao.weex.a.j oZ;
    public Object pa, pb, pc;
    public com.taobao.weex.a.l pd;
    public com.taobao.weex.adapter.DefaultUriAdapter pe;
    public Object pf, pg;
    public String ph;
}
