package com.x.dauglas.atfirstsight;

interface INotificationAIDL {
    void execute(int id);
}
