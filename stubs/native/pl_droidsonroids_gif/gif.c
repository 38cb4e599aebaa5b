/*
 * Stand-in for libpl_droidsonroids_gif, the native decoder of pl.droidsonroids.gif (whose AAR
 * ships Android builds only). A plain decoder: it reads a GIF's logical screen size from its
 * header and shows it as one blank frame (the bitmap GifDrawable made, left as it is). Only the
 * natives the app's GifDrawable(byte[]) and GifImageView reach are here (JNI binds on first call).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* GifError codes */
#define READ_FAILED 102
#define NOT_GIF_FILE 103
#define INVALID_SCR_DIMS 1001

typedef struct {
    jint width, height;
} GifInfo;

#define HANDLE(type, name) JNIEXPORT type JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_##name
#define INFO ((GifInfo *) (intptr_t) ptr)

static void throw_gif_error(JNIEnv *env, int code) {
    jclass cls = (*env)->FindClass(env, "pl/droidsonroids/gif/GifIOException");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(I)V");
    (*env)->Throw(env, (jthrowable) (*env)->NewObject(env, cls, init, code));
}

/* Header "GIF87a"/"GIF89a", then the logical screen width and height, little-endian. */
static jlong open_header(JNIEnv *env, const unsigned char *h, long n) {
    if (n < 10 || memcmp(h, "GIF", 3) != 0) {
        throw_gif_error(env, NOT_GIF_FILE);
        return 0;
    }
    GifInfo *info = calloc(1, sizeof(GifInfo));
    info->width = h[6] | h[7] << 8;
    info->height = h[8] | h[9] << 8;
    if (info->width == 0 || info->height == 0) {
        free(info);
        throw_gif_error(env, INVALID_SCR_DIMS);
        return 0;
    }
    return (jlong) (intptr_t) info;
}

HANDLE(jlong, openByteArray)(JNIEnv *env, jclass cls, jbyteArray bytes, jboolean justDecodeMetaData) {
    unsigned char h[10];
    jsize n = (*env)->GetArrayLength(env, bytes);
    (*env)->GetByteArrayRegion(env, bytes, 0, n < 10 ? n : 10, (jbyte *) h);
    return open_header(env, h, n);
}

/* The descriptor number is the int field "fd" of a JVM FileDescriptor ("descriptor" on Android). */
HANDLE(jlong, openFd)(JNIEnv *env, jclass cls, jobject fileDescriptor, jlong offset, jboolean justDecodeMetaData) {
    unsigned char h[10];
    jclass fdClass = (*env)->GetObjectClass(env, fileDescriptor);
    jfieldID field = (*env)->GetFieldID(env, fdClass, "fd", "I");
    if (field == NULL) {
        (*env)->ExceptionClear(env);
        field = (*env)->GetFieldID(env, fdClass, "descriptor", "I");
    }
    int fd = (*env)->GetIntField(env, fileDescriptor, field);
    ssize_t n = pread(fd, h, sizeof(h), (off_t) offset);
    if (n < 0) {
        throw_gif_error(env, READ_FAILED);
        return 0;
    }
    return open_header(env, h, (long) n);
}

HANDLE(void, free)(JNIEnv *env, jclass cls, jlong ptr) { free(INFO); }
HANDLE(jint, getWidth)(JNIEnv *env, jclass cls, jlong ptr) { return ptr ? INFO->width : 0; }
HANDLE(jint, getHeight)(JNIEnv *env, jclass cls, jlong ptr) { return ptr ? INFO->height : 0; }
HANDLE(jint, getNumberOfFrames)(JNIEnv *env, jclass cls, jlong ptr) { return ptr ? 1 : 0; }
HANDLE(jboolean, isOpaque)(JNIEnv *env, jclass cls, jlong ptr) { return JNI_FALSE; }
HANDLE(jint, getNativeErrorCode)(JNIEnv *env, jclass cls, jlong ptr) { return 0; }

/* One frame, shown for good: there is never a next frame to schedule (-1). */
HANDLE(jlong, renderFrame)(JNIEnv *env, jclass cls, jlong ptr, jobject bitmap) { return -1; }
