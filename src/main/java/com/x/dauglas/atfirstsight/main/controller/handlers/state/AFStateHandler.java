/*
 * Holds the single current state handler, which starts as idle; get and changeTo both lock on the
 * singleton instance.
 */
package com.x.dauglas.atfirstsight.main.controller.handlers.state;

public class AFStateHandler {
    private static final AFStateHandler _instance=new AFStateHandler();
    private AFBaseHandler handler = new AFIdleHandler();

    public static AFBaseHandler get(){
        synchronized(_instance){
            return _instance.handler;
        }
    }
    public static AFBaseHandler changeTo(AFBaseHandler handler){
        synchronized (_instance){
            // Matching is by class, so changeTo(new AFIdleHandler()) while idle returns the
            // existing instance, leaves it running and drops the argument; callers must use the
            // return value.
            if(handler.getClass().equals(_instance.handler.getClass())){
                handler=_instance.handler;
                return handler;
            }

            _instance.handler.setRunning(false);
            _instance.handler=handler;
            return handler;
        }

    }

    private AFStateHandler(){
    }


}
