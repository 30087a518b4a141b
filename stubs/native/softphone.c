/*
 * Stand-in for the soft phone part of the native library "udt" (cn.rennevex.vp.SpHelper): no
 * SIP and no audio. It keeps the settings it is given and the state of each call, and calls the
 * ISoftPhoneEvents callback as the states change (EvtRegisterStatus on Login/Logout with 200 and 0,
 * EvtCallStatus with a RealCallInfo built through CreateCallInfo, EvtPlay*, EvtRecord*, EvtDtmf).
 * Call status numbers are those of cn.rennevex.vp.CallStatus (1 Calling, 5 Confirmed, 6 Disconnected).
 */
#include <jni.h>
#include <stdlib.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <pthread.h>

#define MAX_CALLS 64

typedef struct {
    int used, id, status, conference, mute, playing, recording, player, recorder;
    char called[128], caller[128], user_data[256], play_path[512], record_path[512], created[32];
} call_t;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static char g_server[256], g_codecs[256], g_user[128];
static int g_port, g_echo, g_out = 100, g_in = 100, g_next_call = 1, g_logged_in, g_next_media = 1;
static jobject g_cb;
static call_t g_calls[MAX_CALLS];

static void copy_str(JNIEnv *env, jstring s, char *dst, size_t cap) {
    dst[0] = 0;
    if (!s) return;
    const char *p = (*env)->GetStringUTFChars(env, s, NULL);
    strncpy(dst, p, cap - 1);
    dst[cap - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, s, p);
}

static call_t *find_call(int id) {
    for (int i = 0; i < MAX_CALLS; i++) if (g_calls[i].used && g_calls[i].id == id) return &g_calls[i];
    return NULL;
}

static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static jobject call_info(JNIEnv *env, call_t *c) {
    jclass k = (*env)->GetObjectClass(env, g_cb);
    jmethodID m = (*env)->GetMethodID(env, k, "CreateCallInfo",
        "(ILjava/lang/String;Ljava/lang/String;IZIILjava/lang/String;Ljava/lang/String;ZZIIZLjava/lang/String;Ljava/lang/String;ILjava/lang/String;ILjava/lang/String;Ljava/lang/String;)Lcn/rennevex/vp/RealCallInfo;");
    char uid[32];
    snprintf(uid, sizeof uid, "call-%d", c->id);
    jobject r = (*env)->CallObjectMethod(env, g_cb, m, c->id,
        (*env)->NewStringUTF(env, c->called), (*env)->NewStringUTF(env, c->caller), 0,
        (jboolean) c->conference, 0, c->id, (*env)->NewStringUTF(env, c->called), (*env)->NewStringUTF(env, c->caller),
        (jboolean) c->playing, (jboolean) c->recording, c->status, 0, (jboolean) c->mute,
        (*env)->NewStringUTF(env, uid), (*env)->NewStringUTF(env, c->user_data), c->player,
        (*env)->NewStringUTF(env, c->play_path), c->recorder, (*env)->NewStringUTF(env, c->record_path),
        (*env)->NewStringUTF(env, c->created));
    check(env);
    return r;
}

static void event_call(JNIEnv *env, const char *name, call_t *c) {
    if (!g_cb) return;
    jobject info = call_info(env, c);
    jclass k = (*env)->GetObjectClass(env, g_cb);
    jmethodID m = (*env)->GetMethodID(env, k, name, "(Lcn/rennevex/vp/RealCallInfo;)V");
    if (m) (*env)->CallVoidMethod(env, g_cb, m, info);
    check(env);
}

static void event_int_str(JNIEnv *env, const char *name, int v, const char *s) {
    if (!g_cb) return;
    jclass k = (*env)->GetObjectClass(env, g_cb);
    jmethodID m = (*env)->GetMethodID(env, k, name, "(ILjava/lang/String;)V");
    if (m) (*env)->CallVoidMethod(env, g_cb, m, v, (*env)->NewStringUTF(env, s));
    check(env);
}

static void set_status(JNIEnv *env, call_t *c, int status) {
    c->status = status;
    event_call(env, "EvtCallStatus", c);
    if (status == 6) c->used = 0;
}

#define FN(name) Java_cn_rennevex_vp_SpHelper_##name

JNIEXPORT void JNICALL FN(setServer)(JNIEnv *env, jclass k, jstring v) { (void) k; copy_str(env, v, g_server, sizeof g_server); }
JNIEXPORT void JNICALL FN(setPort)(JNIEnv *env, jclass k, jint v) { (void) env; (void) k; g_port = v; }
JNIEXPORT void JNICALL FN(setEnableEchoCancel)(JNIEnv *env, jclass k, jint v) { (void) env; (void) k; g_echo = v; }
JNIEXPORT void JNICALL FN(setOutputLevel)(JNIEnv *env, jclass k, jint v) { (void) env; (void) k; g_out = v; }
JNIEXPORT void JNICALL FN(setInputLevel)(JNIEnv *env, jclass k, jint v) { (void) env; (void) k; g_in = v; }
JNIEXPORT void JNICALL FN(setCodecs)(JNIEnv *env, jclass k, jstring v) { (void) k; copy_str(env, v, g_codecs, sizeof g_codecs); }
JNIEXPORT jint JNICALL FN(getEchoCancel)(JNIEnv *env, jclass k) { (void) env; (void) k; return g_echo; }
JNIEXPORT jint JNICALL FN(getOutputLevel)(JNIEnv *env, jclass k) { (void) env; (void) k; return g_out; }
JNIEXPORT jint JNICALL FN(getInputLevel)(JNIEnv *env, jclass k) { (void) env; (void) k; return g_in; }
JNIEXPORT jstring JNICALL FN(getServer)(JNIEnv *env, jclass k) { (void) k; return (*env)->NewStringUTF(env, g_server); }
JNIEXPORT jint JNICALL FN(getPort)(JNIEnv *env, jclass k) { (void) env; (void) k; return g_port; }
JNIEXPORT jstring JNICALL FN(getCodecs)(JNIEnv *env, jclass k) { (void) k; return (*env)->NewStringUTF(env, g_codecs); }
JNIEXPORT jstring JNICALL FN(GetPhoneNo)(JNIEnv *env, jclass k) { (void) k; return (*env)->NewStringUTF(env, g_user); }

/* No audio: the levels of a call that exists are 0, of one that does not -1. */
JNIEXPORT jint JNICALL FN(GetCallRxLevel)(JNIEnv *env, jclass k, jint id) { (void) env; (void) k; return find_call(id) ? 0 : -1; }
JNIEXPORT jint JNICALL FN(GetCallTxLevel)(JNIEnv *env, jclass k, jint id) { (void) env; (void) k; return find_call(id) ? 0 : -1; }
JNIEXPORT jint JNICALL FN(GetLocalRxLevel)(JNIEnv *env, jclass k) { (void) env; (void) k; return 0; }
JNIEXPORT jint JNICALL FN(GetLocalTxLevel)(JNIEnv *env, jclass k) { (void) env; (void) k; return 0; }
JNIEXPORT void JNICALL FN(SetNextCallId)(JNIEnv *env, jclass k, jint v) { (void) env; (void) k; g_next_call = v; }

JNIEXPORT void JNICALL FN(SetCallback)(JNIEnv *env, jclass k, jobject cb) {
    (void) k;
    if (g_cb) (*env)->DeleteGlobalRef(env, g_cb);
    g_cb = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
}

static void register_status(JNIEnv *env, int code) {
    if (!g_cb) return;
    jclass k = (*env)->GetObjectClass(env, g_cb);
    jmethodID m = (*env)->GetMethodID(env, k, "EvtRegisterStatus", "(II)V");
    if (m) (*env)->CallVoidMethod(env, g_cb, m, 0, code);
    check(env);
}

/* Succeeds when a server and a user name are set. */
JNIEXPORT jboolean JNICALL FN(Login)(JNIEnv *env, jclass k, jstring user, jstring password) {
    (void) k; (void) password;
    copy_str(env, user, g_user, sizeof g_user);
    g_logged_in = g_server[0] && g_user[0];
    register_status(env, g_logged_in ? 200 : 0);
    return (jboolean) g_logged_in;
}

JNIEXPORT jboolean JNICALL FN(Logout)(JNIEnv *env, jclass k) {
    (void) k;
    if (!g_logged_in) return JNI_FALSE;
    g_logged_in = 0;
    register_status(env, 0);
    return JNI_TRUE;
}

/* Returns the new call's id, or -1 when not logged in or no slot is free. */
JNIEXPORT jint JNICALL FN(MakeCall)(JNIEnv *env, jclass k, jstring caller, jstring called, jstring userData) {
    (void) k;
    if (!g_logged_in) return -1;
    call_t *c = NULL; /* the app numbers its calls from 0 (SoftPhone.GetNewCallId) */
    for (int i = 0; !c && i < MAX_CALLS; i++) if (!g_calls[i].used) c = &g_calls[i];
    if (!c) return -1;
    memset(c, 0, sizeof *c);
    c->used = 1;
    pthread_mutex_lock(&g_lock);
    c->id = g_next_call++;
    pthread_mutex_unlock(&g_lock);
    copy_str(env, caller, c->caller, sizeof c->caller);
    copy_str(env, called, c->called, sizeof c->called);
    copy_str(env, userData, c->user_data, sizeof c->user_data);
    time_t t = time(NULL);
    strftime(c->created, sizeof c->created, "%Y-%m-%d %H:%M:%S", localtime(&t));
    set_status(env, c, 1);
    return c->id;
}

JNIEXPORT jboolean JNICALL FN(AnswerCall)(JNIEnv *env, jclass k, jint id) {
    (void) k;
    call_t *c = find_call(id);
    if (!c || c->status == 5) return JNI_FALSE;
    set_status(env, c, 5);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(ClearCall)(JNIEnv *env, jclass k, jint id, jstring reason) {
    (void) k; (void) reason;
    call_t *c = find_call(id);
    if (!c) return JNI_FALSE;
    set_status(env, c, 6);
    return JNI_TRUE;
}

/* A transfer hands the call on: for this phone it ends. */
JNIEXPORT jboolean JNICALL FN(TransferCall)(JNIEnv *env, jclass k, jint id, jstring target, jstring via, jint type, jstring userData) {
    (void) k; (void) target; (void) via; (void) type; (void) userData;
    call_t *c = find_call(id);
    if (!c) return JNI_FALSE;
    set_status(env, c, 6);
    return JNI_TRUE;
}

static jboolean set_flag(JNIEnv *env, jint id, int which, int value) {
    call_t *c = find_call(id);
    if (!c) return JNI_FALSE;
    if (which == 0) c->conference = value;
    else c->mute = value;
    event_call(env, "EvtMediaStatus", c);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(AddToConference)(JNIEnv *env, jclass k, jint id) { (void) k; return set_flag(env, id, 0, 1); }
JNIEXPORT jboolean JNICALL FN(RemoveFromConference)(JNIEnv *env, jclass k, jint id) { (void) k; return set_flag(env, id, 0, 0); }
JNIEXPORT jboolean JNICALL FN(SetMuteInConference)(JNIEnv *env, jclass k, jint id, jboolean mute) { (void) k; return set_flag(env, id, 1, mute); }
JNIEXPORT jboolean JNICALL FN(HoldCall)(JNIEnv *env, jclass k, jint id) { (void) k; return set_flag(env, id, 1, 1); }
JNIEXPORT jboolean JNICALL FN(RetrieveCall)(JNIEnv *env, jclass k, jint id) { (void) k; return set_flag(env, id, 1, 0); }

JNIEXPORT jboolean JNICALL FN(SendDtmf)(JNIEnv *env, jclass k, jint id, jstring digits) {
    (void) k;
    if (!find_call(id) || !g_cb) return find_call(id) ? JNI_TRUE : JNI_FALSE;
    jclass kk = (*env)->GetObjectClass(env, g_cb);
    jmethodID m = (*env)->GetMethodID(env, kk, "EvtDtmf", "(ILjava/lang/String;)V");
    if (m) (*env)->CallVoidMethod(env, g_cb, m, id, digits);
    check(env);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(PlayFile)(JNIEnv *env, jclass k, jint id, jstring path, jboolean loop, jboolean toCall) {
    (void) k; (void) loop; (void) toCall;
    call_t *c = find_call(id);
    if (!c) return JNI_FALSE;
    copy_str(env, path, c->play_path, sizeof c->play_path);
    c->playing = 1;
    c->player = g_next_media++;
    event_int_str(env, "EvtPlayStarted", c->player, c->play_path);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(StopPlayFile)(JNIEnv *env, jclass k, jint id) {
    (void) k;
    call_t *c = find_call(id);
    if (!c || !c->playing) return JNI_FALSE;
    c->playing = 0;
    event_int_str(env, "EvtPlayStopped", c->player, c->play_path);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(RecordFile)(JNIEnv *env, jclass k, jint id, jstring path, jint format) {
    (void) k; (void) format;
    call_t *c = find_call(id);
    if (!c) return JNI_FALSE;
    copy_str(env, path, c->record_path, sizeof c->record_path);
    c->recording = 1;
    c->recorder = g_next_media++;
    event_int_str(env, "EvtRecordStarted", c->recorder, c->record_path);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(StopRecordFile)(JNIEnv *env, jclass k, jint id) {
    (void) k;
    call_t *c = find_call(id);
    if (!c || !c->recording) return JNI_FALSE;
    c->recording = 0;
    event_int_str(env, "EvtRecordStopped", c->recorder, c->record_path);
    return JNI_TRUE;
}
