/*
 * Stand-in for the speech codec part of the native library "udt" (cn.rennevex.util.SpeexHelper):
 * encoding and decoding hand on to Debian's libspeex (narrowband, 8 kHz, 160-sample frames).
 * Each encoded frame is written as one length byte and the frame's bytes; the decoder takes the
 * file's bytes in pieces and gives back one 160-sample frame at a time. ReSample maps one array
 * onto the other by linear interpolation (the caller sizes both arrays). Handles are small ints.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#if __has_include(<speex/speex.h>)
#include <speex/speex.h>
#define HAVE_SPEEX 1
#endif

#define FRAME 160
#define MAX_HANDLES 256

typedef struct {
    int kind; /* 0 free, 1 encoder, 2 decoder, 3 resampler */
#ifdef HAVE_SPEEX
    void *state;
    SpeexBits bits;
#endif
    unsigned char out[256]; /* encoder: last encoded frame with its length byte */
    int out_len;
    unsigned char *in;      /* decoder: bytes not decoded yet */
    int in_len, in_cap;
} codec_t;

static codec_t g_h[MAX_HANDLES];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static int alloc_handle(int kind) {
    pthread_mutex_lock(&g_lock);
    for (int i = 1; i < MAX_HANDLES; i++) {
        if (!g_h[i].kind) {
            memset(&g_h[i], 0, sizeof g_h[i]);
            g_h[i].kind = kind;
            pthread_mutex_unlock(&g_lock);
            return i;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return 0;
}

static codec_t *get(int h, int kind) {
    return (h > 0 && h < MAX_HANDLES && g_h[h].kind == kind) ? &g_h[h] : NULL;
}

JNIEXPORT jint JNICALL Java_cn_rennevex_util_SpeexHelper_InitEncoder(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    int h = alloc_handle(1);
#ifdef HAVE_SPEEX
    if (h) {
        int q = 8;
        g_h[h].state = speex_encoder_init(&speex_nb_mode);
        speex_encoder_ctl(g_h[h].state, SPEEX_SET_QUALITY, &q);
        speex_bits_init(&g_h[h].bits);
    }
#endif
    return h;
}

JNIEXPORT void JNICALL Java_cn_rennevex_util_SpeexHelper_FreeEncoder(JNIEnv *env, jclass cls, jint h) {
    (void) env; (void) cls;
    codec_t *c = get(h, 1);
    if (!c) return;
#ifdef HAVE_SPEEX
    speex_encoder_destroy(c->state);
    speex_bits_destroy(&c->bits);
#endif
    c->kind = 0;
}

JNIEXPORT void JNICALL Java_cn_rennevex_util_SpeexHelper_EncodePutData(JNIEnv *env, jclass cls, jint h, jshortArray data, jboolean isClose) {
    (void) cls; (void) isClose;
    codec_t *c = get(h, 1);
    if (!c || !data) return;
    short frame[FRAME];
    memset(frame, 0, sizeof frame);
    int n = (*env)->GetArrayLength(env, data);
    (*env)->GetShortArrayRegion(env, data, 0, n < FRAME ? n : FRAME, frame);
    c->out_len = 0;
#ifdef HAVE_SPEEX
    speex_bits_reset(&c->bits);
    speex_encode_int(c->state, frame, &c->bits);
    int len = speex_bits_write(&c->bits, (char *) c->out + 1, sizeof c->out - 1);
    c->out[0] = (unsigned char) len;
    c->out_len = len + 1;
#endif
}

/* Returns the bytes of the frame last put (its length byte first); more than the buffer holds
 * tells the caller the size needed, and nothing is copied. */
JNIEXPORT jint JNICALL Java_cn_rennevex_util_SpeexHelper_EncodeGetData(JNIEnv *env, jclass cls, jint h, jbyteArray buffer, jboolean isClose) {
    (void) cls; (void) isClose;
    codec_t *c = get(h, 1);
    if (!c || !buffer) return 0;
    int n = c->out_len;
    if (n > (*env)->GetArrayLength(env, buffer)) return n;
    (*env)->SetByteArrayRegion(env, buffer, 0, n, (const jbyte *) c->out);
    c->out_len = 0;
    return n;
}

JNIEXPORT jint JNICALL Java_cn_rennevex_util_SpeexHelper_InitDecoder(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    int h = alloc_handle(2);
#ifdef HAVE_SPEEX
    if (h) {
        g_h[h].state = speex_decoder_init(&speex_nb_mode);
        speex_bits_init(&g_h[h].bits);
    }
#endif
    return h;
}

JNIEXPORT void JNICALL Java_cn_rennevex_util_SpeexHelper_FreeDecoder(JNIEnv *env, jclass cls, jint h) {
    (void) env; (void) cls;
    codec_t *c = get(h, 2);
    if (!c) return;
#ifdef HAVE_SPEEX
    speex_decoder_destroy(c->state);
    speex_bits_destroy(&c->bits);
#endif
    free(c->in);
    c->kind = 0;
}

/* Takes `actual` bytes of data from offset `size`. */
JNIEXPORT void JNICALL Java_cn_rennevex_util_SpeexHelper_DecodePutData(JNIEnv *env, jclass cls, jint h, jbyteArray data, jint size, jint actual) {
    (void) cls;
    codec_t *c = get(h, 2);
    if (!c || !data || actual <= 0 || size < 0 || size + actual > (*env)->GetArrayLength(env, data)) return;
    if (c->in_len + actual > c->in_cap) {
        c->in_cap = (c->in_len + actual) * 2;
        c->in = realloc(c->in, c->in_cap);
    }
    (*env)->GetByteArrayRegion(env, data, size, actual, (jbyte *) c->in + c->in_len);
    c->in_len += actual;
}

/* Decodes one frame into out; returns FRAME, or 0 when more input is needed. */
static int decode_frame(codec_t *c, short *out) {
    if (c->in_len < 1 || c->in_len < 1 + c->in[0]) return 0;
    int len = c->in[0];
#ifdef HAVE_SPEEX
    speex_bits_read_from(&c->bits, (char *) c->in + 1, len);
    speex_decode_int(c->state, &c->bits, out);
#else
    memset(out, 0, FRAME * sizeof(short));
#endif
    memmove(c->in, c->in + 1 + len, c->in_len - 1 - len);
    c->in_len -= 1 + len;
    return FRAME;
}

JNIEXPORT jint JNICALL Java_cn_rennevex_util_SpeexHelper_DecodeGetData(JNIEnv *env, jclass cls, jint h, jshortArray buffer) {
    (void) cls;
    codec_t *c = get(h, 2);
    if (!c) return -1;
    short out[FRAME];
    int n = decode_frame(c, out);
    if (n > 0) {
        int cap = (*env)->GetArrayLength(env, buffer);
        (*env)->SetShortArrayRegion(env, buffer, 0, cap < FRAME ? cap : FRAME, out);
    }
    return n;
}

/* The same, as 16-bit little-endian bytes. */
JNIEXPORT jint JNICALL Java_cn_rennevex_util_SpeexHelper_DecodeGetDataBytes(JNIEnv *env, jclass cls, jint h, jbyteArray buffer) {
    (void) cls;
    codec_t *c = get(h, 2);
    if (!c) return -1;
    short out[FRAME];
    int n = decode_frame(c, out);
    if (n > 0) {
        unsigned char b[FRAME * 2];
        for (int i = 0; i < FRAME; i++) { b[2 * i] = out[i] & 0xff; b[2 * i + 1] = (out[i] >> 8) & 0xff; }
        int cap = (*env)->GetArrayLength(env, buffer);
        (*env)->SetByteArrayRegion(env, buffer, 0, cap < FRAME * 2 ? cap : FRAME * 2, (const jbyte *) b);
    }
    return n;
}

JNIEXPORT jint JNICALL Java_cn_rennevex_util_SpeexHelper_InitReSample(JNIEnv *env, jclass cls, jint from, jint to) {
    (void) env; (void) cls; (void) from; (void) to;
    return alloc_handle(3);
}

JNIEXPORT void JNICALL Java_cn_rennevex_util_SpeexHelper_FreeReSample(JNIEnv *env, jclass cls, jint h) {
    (void) env; (void) cls;
    codec_t *c = get(h, 3);
    if (c) c->kind = 0;
}

JNIEXPORT void JNICALL Java_cn_rennevex_util_SpeexHelper_ReSample(JNIEnv *env, jclass cls, jint h, jshortArray origin, jshortArray dst) {
    (void) cls;
    if (!get(h, 3) || !origin || !dst) return;
    int n = (*env)->GetArrayLength(env, origin), m = (*env)->GetArrayLength(env, dst);
    if (n <= 0 || m <= 0) return;
    jshort *src = (*env)->GetShortArrayElements(env, origin, NULL);
    jshort *out = (*env)->GetShortArrayElements(env, dst, NULL);
    for (int i = 0; i < m; i++) {
        double pos = m > 1 ? (double) i * (n - 1) / (m - 1) : 0;
        int k = (int) pos;
        double f = pos - k;
        out[i] = (jshort) (k + 1 < n ? src[k] * (1 - f) + src[k + 1] * f : src[k]);
    }
    (*env)->ReleaseShortArrayElements(env, origin, src, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, dst, out, 0);
}

/* Seconds of speech in a file of frames as the encoder writes them (20 ms each); -1 if unreadable. */
JNIEXPORT jdouble JNICALL Java_cn_rennevex_util_SpeexHelper_GetVoiceLength(JNIEnv *env, jclass cls, jstring file) {
    (void) cls;
    if (!file) return -1;
    const char *p = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, file, p);
    if (!f) return -1;
    long frames = 0;
    int len;
    while ((len = fgetc(f)) != EOF) {
        if (fseek(f, len, SEEK_CUR) != 0) break;
        frames++;
    }
    fclose(f);
    return frames * 0.02;
}
