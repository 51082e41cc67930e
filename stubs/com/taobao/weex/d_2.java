// Stand-in for the rendering SDK's init config: http (oX), image (oZ), native loader (pd) and uri
// (pe) adapters and the JS framework text (ph).
package com.taobao.weex;

public class d_2 {
    public com.taobao.weex.a.h oX;
    public Object oY;
    public com.taobao.weex.a.j oZ;
    public Object pa, pb, pc;
    public com.taobao.weex.a.l pd;
    public com.taobao.weex.adapter.DefaultUriAdapter pe;
    public Object pf, pg;
    public String ph;

    public d_2(byte unused) {
    }
}
