/*
 * A SeekData subclass whose lifecycle overrides only call the parent, so it behaves as SeekData.
 */
package com.x.dauglas.atfirstsight.main.models.seek;

public class SeekData_ADHOC extends SeekData {

    @Override
    public void onRegister() {
        super.onRegister();
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

}
