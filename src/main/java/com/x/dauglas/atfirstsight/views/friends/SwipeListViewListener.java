/*
 * Declares the callbacks a SwipeListView reports to: swipe open and close, front and back clicks,
 * dismissals, moves, list edges and choice mode. FriendFragment supplies one through a
 * BaseSwipeListViewListener subclass.
 */
package com.x.dauglas.atfirstsight.views.friends;

/**
 * Callback methods for SwipeListView
 */
public interface SwipeListViewListener {
    /**
     * Returns an int per position, letting the implementer pick a swipe mode for that row.
     */
    int onChangeSwipeMode(int position);
    void onClosed(int position, boolean fromRight);
    void onOpened(int position, boolean toRight);
    void onStartOpen(int position, int action, boolean right);
    void onStartClose(int position, boolean right);
    void onClickFrontView(int position);
    void onClickBackView(int position);
    void onDismiss(int[] reverseSortedPositions);
    void onListChanged();
    void onMove(int position, float x);
    void onFirstListItem();
    void onLastListItem();
    void onChoiceStarted();
    void onChoiceEnded();
    void onChoiceChanged(int position, boolean selected);
}
