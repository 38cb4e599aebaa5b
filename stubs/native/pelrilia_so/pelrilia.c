/*
 * Stand-in for libpelrilia_so, the native WebRTC engine behind org.pelrilia.Pelrilia and
 * org.pelrilia.android.VideoRendererHelper. Camera, microphone and rendering are devices this
 * host lacks, so every call reports success and does nothing more.
 */
#include <jni.h>

#define PELRILIA(type, name) JNIEXPORT type JNICALL Java_org_pelrilia_Pelrilia_native##name

PELRILIA(jboolean, GlobalInit)(JNIEnv *env, jclass cls, jobject context) { return JNI_TRUE; }
PELRILIA(void, InitializeForAndroid)(JNIEnv *env, jclass cls, jobject vm, jobject context) { }
PELRILIA(jboolean, GlobalCleanup)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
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
PELRILIA(void, UseCellularNetwork)(JNIEnv *env, jclass cls, jboolean shouldUse) { }
PELRILIA(void, SetAudioSourceConstraints)(JNIEnv *env, jclass cls, jobject constraints) { }
PELRILIA(void, SetVideoSourceConstraints)(JNIEnv *env, jclass cls, jobject constraints) { }

JNIEXPORT void JNICALL Java_org_pelrilia_android_VideoRendererHelper_nativeSetupForMediaCodec(
        JNIEnv *env, jclass cls, jobject eglContext) { }
