// Stand-in for the rendering SDK's statistics listener of an instance.
package com.taobao.weex;

public interface IWXStatisticsListener extends b_2 {
    void onFirstView();

    void onFirstScreen();
}
