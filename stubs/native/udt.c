/*
 * Stand-in for the native library "udt": the UDT connections of cn.rennevex.util.UdtHelper.
 * The real library speaks UDT over UDP; this one does the same jobs over plain TCP sockets.
 *
 * Wire: Send writes the given bytes as they are, and the bytes read are handed to
 * UdtHandler.OnDataReceived as they arrive; the sessions (cn.rennevex.im.ImSession) find the frames
 * that ImManage.SerializeRequest/SerializeResponse make in them.
 *
 * ConnectServer/ConnectPeer return a connection id (> 0) at once and connect on a thread of their
 * own: on success the handler gets OnSendReady(id), on failure or when the peer closes it gets
 * OnDisconnected(id). After each Send has been written the handler gets OnSendReady(id) again, from
 * the connection's thread. RunUdtWorker blocks until StopUdtWorker; the connections do not need it.
 * Detect reports a connection that is gone with OnDisconnected.
 *
 * ConnectPeer with a handler whose context (UdtHandler.OnGetContext) is a
 * net.sqlcipher.database.SQLiteOpenHelper first opens that helper's database
 * (getWritableDatabase, with an empty passphrase: the sqlcipher stand-in applies none), as
 * ImManage.GetDb and DbHelper expect of it: the helper's hook then hands the open database to the
 * handler through SetContext.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <netinet/tcp.h>

#define MAX_CONN 1024

typedef struct {
    int used;
    int fd;            /* -1 until connected */
    int closed;
    int ready_pending; /* OnSendReady owed to the handler */
    jobject handler;   /* global ref, may be NULL */
    char host[256];
    char port[32];
    pthread_mutex_t wlock;
    pthread_mutex_t cblock; /* one callback at a time per connection, as from UDT's one worker */
} conn_t;

static JavaVM *g_vm;
static conn_t g_conns[MAX_CONN];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static int g_next = 1;
static int g_worker_running;

jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void callback(JNIEnv *env, jobject h, const char *name, int id) {
    if (!h) return;
    pthread_mutex_t *cb = &g_conns[id % MAX_CONN].cblock;
    jclass c = (*env)->GetObjectClass(env, h);
    jmethodID m = (*env)->GetMethodID(env, c, name, "(I)V");
    pthread_mutex_lock(cb);
    if (m) (*env)->CallVoidMethod(env, h, m, id);
    pthread_mutex_unlock(cb);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    (*env)->DeleteLocalRef(env, c);
}

static void data_callback(JNIEnv *env, jobject h, int id, const unsigned char *buf, int len) {
    if (!h) return;
    jclass c = (*env)->GetObjectClass(env, h);
    jmethodID m = (*env)->GetMethodID(env, c, "OnDataReceived", "(I[BI)V");
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) buf);
    pthread_mutex_t *cb = &g_conns[id % MAX_CONN].cblock;
    pthread_mutex_lock(cb);
    if (m) (*env)->CallVoidMethod(env, h, m, id, arr, len);
    pthread_mutex_unlock(cb);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, c);
}


/* Owes the handler OnSendReady calls: a small thread per connection that waits for them. */
static void *ready_thread(void *arg) {
    int id = (int) (intptr_t) arg;
    conn_t *c = &g_conns[id % MAX_CONN];
    JNIEnv *env;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    for (;;) {
        pthread_mutex_lock(&g_lock);
        while (!c->ready_pending && !c->closed) pthread_cond_wait(&g_cond, &g_lock);
        int closed = c->closed;
        c->ready_pending = 0;
        jobject h = c->handler;
        pthread_mutex_unlock(&g_lock);
        if (closed) break;
        callback(env, h, "OnSendReady", id);
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void mark_closed(JNIEnv *env, int id, conn_t *c) {
    pthread_mutex_lock(&g_lock);
    int was = c->closed;
    c->closed = 1;
    jobject h = c->handler;
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);
    if (!was) callback(env, h, "OnDisconnected", id);
}

static void *conn_thread(void *arg) {
    int id = (int) (intptr_t) arg;
    conn_t *c = &g_conns[id % MAX_CONN];
    JNIEnv *env;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);

    struct addrinfo hints, *res = NULL, *ai;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1;
    if (getaddrinfo(c->host, c->port, &hints, &res) == 0) {
        for (ai = res; ai; ai = ai->ai_next) {
            fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
            if (fd < 0) continue;
            if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
            close(fd);
            fd = -1;
        }
        freeaddrinfo(res);
    }
    if (fd < 0) {
        mark_closed(env, id, c);
        (*g_vm)->DetachCurrentThread(g_vm);
        return NULL;
    }
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    pthread_mutex_lock(&g_lock);
    int closed = c->closed;
    if (!closed) { c->fd = fd; c->ready_pending = 1; pthread_cond_broadcast(&g_cond); }
    pthread_mutex_unlock(&g_lock);
    if (closed) { close(fd); (*g_vm)->DetachCurrentThread(g_vm); return NULL; }
    pthread_t rt;
    pthread_create(&rt, NULL, ready_thread, arg);
    pthread_detach(rt);

    /* The bytes go on as they arrive: the Java sessions (ImSession) split them into frames, and
     * a transfer's raw stream follows a response on the same connection. */
    unsigned char *buf = malloc(64 * 1024);
    for (;;) {
        ssize_t n = buf ? recv(fd, buf, 64 * 1024, 0) : -1;
        if (n < 0 && errno == EINTR) continue;
        if (n <= 0) break;
        data_callback(env, c->handler, id, buf, (int) n);
    }
    free(buf);
    mark_closed(env, id, c);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static conn_t *find(int id) {
    if (id <= 0) return NULL;
    conn_t *c = &g_conns[id % MAX_CONN];
    return c->used == id ? c : NULL;
}

static jint start_conn(JNIEnv *env, jstring addr, jstring port, jobject handler) {
    if (!addr || !port) return 0;
    pthread_mutex_lock(&g_lock);
    int id = 0;
    for (int tries = 0; tries < MAX_CONN; tries++) {
        int cand = g_next++;
        if (g_next <= 0) g_next = 1;
        conn_t *c = &g_conns[cand % MAX_CONN];
        if (!c->used || c->closed) {
            if (c->used) {
                if (c->fd >= 0) close(c->fd);
                if (c->handler) (*env)->DeleteGlobalRef(env, c->handler);
            } else {
                pthread_mutex_init(&c->wlock, NULL);
                pthread_mutexattr_t ra;
                pthread_mutexattr_init(&ra);
                pthread_mutexattr_settype(&ra, PTHREAD_MUTEX_RECURSIVE);
                pthread_mutex_init(&c->cblock, &ra);
                pthread_mutexattr_destroy(&ra);
            }
            id = cand;
            c->used = id;
            c->fd = -1;
            c->closed = 0;
            c->ready_pending = 0;
            c->handler = handler ? (*env)->NewGlobalRef(env, handler) : NULL;
            const char *a = (*env)->GetStringUTFChars(env, addr, NULL);
            const char *p = (*env)->GetStringUTFChars(env, port, NULL);
            strncpy(c->host, a, sizeof c->host - 1);
            c->host[sizeof c->host - 1] = 0;
            strncpy(c->port, p, sizeof c->port - 1);
            c->port[sizeof c->port - 1] = 0;
            (*env)->ReleaseStringUTFChars(env, addr, a);
            (*env)->ReleaseStringUTFChars(env, port, p);
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (!id) return 0;
    pthread_t t;
    pthread_create(&t, NULL, conn_thread, (void *) (intptr_t) id);
    pthread_detach(t);
    return id;
}

JNIEXPORT jint JNICALL Java_cn_rennevex_util_UdtHelper_ConnectServer(JNIEnv *env, jclass cls, jstring addr, jstring port, jobject handler) {
    (void) cls;
    return start_conn(env, addr, port, handler);
}

JNIEXPORT jint JNICALL Java_cn_rennevex_util_UdtHelper_ConnectPeer(JNIEnv *env, jclass cls, jstring addr, jstring port, jobject handler) {
    (void) cls;
    if (handler) {
        jclass hc = (*env)->GetObjectClass(env, handler);
        jmethodID get = (*env)->GetMethodID(env, hc, "OnGetContext", "()Ljava/lang/Object;");
        jobject ctx = get ? (*env)->CallObjectMethod(env, handler, get) : NULL;
        jclass helper = (*env)->FindClass(env, "net/sqlcipher/database/SQLiteOpenHelper");
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        if (ctx && helper && (*env)->IsInstanceOf(env, ctx, helper)) {
            jmethodID open = (*env)->GetMethodID(env, helper, "getWritableDatabase",
                "(Ljava/lang/String;)Lnet/sqlcipher/database/SQLiteDatabase;");
            jobject db = (*env)->CallObjectMethod(env, ctx, open, (*env)->NewStringUTF(env, ""));
            if ((*env)->ExceptionCheck(env)) return 0; /* the exception goes on to the caller */
            if (db) (*env)->DeleteLocalRef(env, db);
        }
    }
    return start_conn(env, addr, port, handler);
}

JNIEXPORT void JNICALL Java_cn_rennevex_util_UdtHelper_RunUdtWorker(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&g_lock);
    g_worker_running = 1;
    while (g_worker_running) pthread_cond_wait(&g_cond, &g_lock);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_cn_rennevex_util_UdtHelper_StopUdtWorker(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&g_lock);
    g_worker_running = 0;
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_cn_rennevex_util_UdtHelper_Detect(JNIEnv *env, jclass cls, jint id) {
    (void) cls;
    pthread_mutex_lock(&g_lock);
    conn_t *c = find(id);
    int gone = c && c->closed;
    jobject h = c ? c->handler : NULL;
    pthread_mutex_unlock(&g_lock);
    if (gone) callback(env, h, "OnDisconnected", id);
}

JNIEXPORT void JNICALL Java_cn_rennevex_util_UdtHelper_Disconnect(JNIEnv *env, jclass cls, jint id) {
    (void) env; (void) cls;
    pthread_mutex_lock(&g_lock);
    conn_t *c = find(id);
    if (c && c->fd >= 0) shutdown(c->fd, SHUT_RDWR);
    if (c) { c->closed = 1; pthread_cond_broadcast(&g_cond); }
    pthread_mutex_unlock(&g_lock);
}

/* Returns the number of bytes written, or -1 when the connection is not open. */
JNIEXPORT jint JNICALL Java_cn_rennevex_util_UdtHelper_Send(JNIEnv *env, jclass cls, jint id, jbyteArray data, jint start, jint len) {
    (void) cls;
    pthread_mutex_lock(&g_lock);
    conn_t *c = find(id);
    int fd = (c && !c->closed) ? c->fd : -1;
    pthread_mutex_unlock(&g_lock);
    if (fd < 0 || !data || start < 0 || len < 0 || start + len > (*env)->GetArrayLength(env, data)) return -1;
    jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&c->wlock);
    int sent = 0;
    while (sent < len) {
        ssize_t w = send(fd, buf + start + sent, len - sent, MSG_NOSIGNAL);
        if (w <= 0) break;
        sent += (int) w;
    }
    pthread_mutex_unlock(&c->wlock);
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
    if (sent < len) return -1;
    pthread_mutex_lock(&g_lock);
    c->ready_pending = 1;
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);
    return sent;
}
