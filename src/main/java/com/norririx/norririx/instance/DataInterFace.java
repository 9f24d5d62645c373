/*
 * Callback the manager singletons use to push a type code with untyped data.
 */
package com.norririx.norririx.instance;

public interface DataInterFace {
    public void resetData(int type,Object data);
}
