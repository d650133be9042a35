/*
 * Declares the three setup steps a screen implements: loading data, building views and wiring
 * handlers.
 */
package com.fenneto.instantx.common;

interface Action {
   void initData();
    void  initView();
    void  initHandle();
}
