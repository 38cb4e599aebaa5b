/*
 * Stand-in for libpelrilia_so, the native WebRTC engine behind org.pelrilia.Pelrilia: the natives
 * whose wrappers the app calls. Camera, microphone and rendering are devices this host lacks,
 * so every call reports success and does nothing more.
 */
#include <jni.h>

#define PELRILIA(type, name) JNIEXPORT type JNICALL Java_org_pelrilia_Pelrilia_native##name

PELRILIA(jboolean, GlobalInit)(JNIEnv *env, jclass cls, jobject context) { return JNI_TRUE; }
PELRILIA(void, SetLogLevel)(JNIEnv *env, jclass cls, jint severity) { }
PELRILIA(jboolean, OpenCamera)(JNIEnv *env, jclass cls, jint type) { return JNI_TRUE; }
PELRILIA(void, CloseCamera)(JNIEnv *env, jclass cls) { }
PELRILIA(jboolean, SwitchCamera)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
PELRILIA(void, MuteCamera)(JNIEnv *env, jclass cls) { }
PELRILIA(jboolean, OpenMicrophone)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
PELRILIA(void, CloseMicrophone)(JNIEnv *env, jclass cls) { }
PELRILIA(void, MuteMicrophone)(JNIEnv *env, jclass cls) { }
PELRILIA(void, SetCameraPreviewRenderer)(JNIEnv *env, jclass cls, jobject renderer) { }
PELRILIA(void, SetIceServers)(JNIEnv *env, jclass cls, jobjectArray servers) { }
