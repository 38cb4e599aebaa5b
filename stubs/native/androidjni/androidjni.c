/* Stand-in for libandroidjni, the native push client behind com.x.dauglas.jni.AFPushClient.
 * It speaks the push stand-in's framing (stubs/backend/java/backend/Push.java): a 4-byte
 * big-endian length and then the bytes; the first frame out is "uid\ndevice id", every frame in
 * is one Thrift-binary Msg, handed to PushClient.receivePushMessage(byte[], int). */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>

typedef struct {
    jobject client;     /* global ref to the PushClient given as context */
    char *uid, *dev;
    char **hosts;
    int *ports, count;
    int next;           /* index of the server tried first */
    int fd;
    int connected;      /* set after the first connection, so later ones are reconnects */
} Push;

static char *copy_string(JNIEnv *env, jstring s) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *ret = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return ret;
}

static void free_servers(Push *p) {
    for (int i = 0; i < p->count; i++) free(p->hosts[i]);
    free(p->hosts);
    free(p->ports);
}

static void set_servers(JNIEnv *env, Push *p, jobjectArray hosts, jintArray ports) {
    int n = (*env)->GetArrayLength(env, hosts), m = (*env)->GetArrayLength(env, ports);
    free_servers(p);
    p->count = n < m ? n : m;
    p->hosts = calloc(p->count + 1, sizeof(char *));
    p->ports = calloc(p->count + 1, sizeof(int));
    (*env)->GetIntArrayRegion(env, ports, 0, p->count, p->ports);
    for (int i = 0; i < p->count; i++) {
        jstring h = (jstring) (*env)->GetObjectArrayElement(env, hosts, i);
        p->hosts[i] = copy_string(env, h);
        (*env)->DeleteLocalRef(env, h);
    }
    p->next = 0;
}

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static int connect_to(const char *host, int port) {
    struct addrinfo hints, *res, *ai;
    char service[16];
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0) return -1;
    for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    return fd;
}

static int write_all(int fd, const void *buf, size_t n) {
    const char *c = buf;
    while (n > 0) {
        ssize_t r = send(fd, c, n, MSG_NOSIGNAL);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) return -1;
        c += r;
        n -= r;
    }
    return 0;
}

static int read_all(int fd, void *buf, size_t n) {
    char *c = buf;
    while (n > 0) {
        ssize_t r = recv(fd, c, n, 0);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) return -1;
        c += r;
        n -= r;
    }
    return 0;
}

static void disconnect(Push *p) {
    if (p->fd >= 0) close(p->fd);
    p->fd = -1;
}

/* Connects to the first server that answers, starting at p->next, and identifies. */
static int open_connection(JNIEnv *env, Push *p) {
    for (int i = 0; i < p->count && p->fd < 0; i++) {
        int idx = (p->next + i) % p->count;
        p->fd = connect_to(p->hosts[idx], p->ports[idx]);
        if (p->fd >= 0) p->next = idx;
    }
    if (p->fd < 0) return -1;
    size_t n = strlen(p->uid) + strlen(p->dev) + 1;
    char *id = malloc(n + 1);
    snprintf(id, n + 1, "%s\n%s", p->uid, p->dev);
    uint32_t len = htonl((uint32_t) n);
    int bad = write_all(p->fd, &len, 4) || write_all(p->fd, id, n);
    free(id);
    if (bad) {
        disconnect(p);
        return -1;
    }
    if (p->connected) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->client), "onReconnected", "()V");
        (*env)->CallVoidMethod(env, p->client, m);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env), (*env)->ExceptionClear(env);
    }
    p->connected = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_x_dauglas_jni_AFPushClient_nativeCreate(JNIEnv *env, jobject thiz,
        jobject context, jstring uid, jstring dev, jobjectArray hosts, jintArray ports) {
    Push *p = calloc(1, sizeof(Push));
    p->client = (*env)->NewGlobalRef(env, context);
    p->uid = copy_string(env, uid);
    p->dev = copy_string(env, dev);
    p->fd = -1;
    set_servers(env, p, hosts, ports);
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "nativeClient", "J");
    (*env)->SetLongField(env, thiz, f, (jlong) (intptr_t) p);
}

JNIEXPORT void JNICALL Java_com_x_dauglas_jni_AFPushClient_nativeUpdatePushServer(JNIEnv *env, jobject thiz,
        jlong client, jobjectArray hosts, jintArray ports) {
    if (client != 0) set_servers(env, (Push *) (intptr_t) client, hosts, ports);
}

/* Runs for about two seconds: connects if needed, then hands each frame that arrives to Java. */
JNIEXPORT void JNICALL Java_com_x_dauglas_jni_AFPushClient_nativeRun(JNIEnv *env, jobject thiz, jlong client) {
    Push *p = (Push *) (intptr_t) client;
    long long end = now_ms() + 2000;
    if (p == NULL) {
        sleep(1);
        return;
    }
    if (p->fd < 0 && open_connection(env, p) != 0) {
        p->next++;
        sleep(2);
        return;
    }
    jmethodID receive = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->client), "receivePushMessage", "([BI)V");
    for (long long left; (left = end - now_ms()) > 0; ) {
        struct pollfd pfd = {p->fd, POLLIN, 0};
        int r = poll(&pfd, 1, (int) left);
        if (r == 0) break;
        if (r < 0 && errno == EINTR) continue;
        uint32_t len;
        if (r < 0 || read_all(p->fd, &len, 4) != 0) {
            disconnect(p);
            return;
        }
        len = ntohl(len);
        char *buf = malloc(len ? len : 1);
        if (read_all(p->fd, buf, len) != 0) {
            free(buf);
            disconnect(p);
            return;
        }
        jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (const jbyte *) buf);
        free(buf);
        (*env)->CallVoidMethod(env, p->client, receive, bytes, (jint) len);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env), (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, bytes);
    }
}

JNIEXPORT void JNICALL Java_com_x_dauglas_jni_AFPushClient_nativeDispose(JNIEnv *env, jobject thiz, jlong client) {
    Push *p = (Push *) (intptr_t) client;
    if (p == NULL) return;
    disconnect(p);
    (*env)->DeleteGlobalRef(env, p->client);
    free_servers(p);
    free(p->uid);
    free(p->dev);
    free(p);
}
