/*
 * Stand-in for the app's native audio engine (libPlayer), which plays through the device's audio
 * output and is not available here. It plays no sound; it keeps the engine's state from what it is
 * given: the open track and its duration (read from a WAV header), play/pause/stop, a position that
 * advances with the clock while playing (scaled by the speed the tempo controls set), seeking, the
 * effect values, and the offline export. The export copies the input's samples into a new WAV (no
 * real time stretching or pitch shifting), and EncodeFile copies its input unchanged: there is no
 * MP3 codec here, so the ".mp3" it writes holds the WAV data.
 * JNI for the static native methods of com.soltevan.fxmusicplayer.MainActivity.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define FX_COUNT 32
/* Effect ids as EffectControl sends them: 5 is the pitch control (its value is a speed factor),
 * 7 the tempo. EncodeTask uses the same two, the pitch control's value winning when it is not 1. */
#define FX_PITCH 5
#define FX_TEMPO 7

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int outRate, outBufSize;
static char trackPath[4096];
static int durationMs;
static double positionMs;
static double lastTickMs;
static int playing;
static float fxValue[FX_COUNT];
static float fxCents[FX_COUNT];
static int fxSet[FX_COUNT];
static int fxBypassed[FX_COUNT];
static volatile double progress;
static int encWavRate, encWavChannels, encWavBits, encCompression, encRate;

typedef struct {
    int sampleRate, channels, bits, byteRate;
    long dataOffset;
    uint32_t dataSize;
} WavInfo;

static double nowMs(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }
static int le16(const unsigned char *p) { return p[0] | p[1] << 8; }

static void put32(unsigned char *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static void put16(unsigned char *p, int v) { p[0] = v; p[1] = v >> 8; }

/* Reads the RIFF/WAVE header: the fmt chunk and where the data chunk starts. 0 when it can't. */
static int readWav(FILE *f, WavInfo *w)
{
    unsigned char h[12], c[8], fmt[16];
    int haveFmt = 0;
    if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) return 0;
    while (fread(c, 1, 8, f) == 8) {
        uint32_t size = le32(c + 4);
        if (!memcmp(c, "fmt ", 4) && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16) return 0;
            w->channels = le16(fmt + 2);
            w->sampleRate = (int)le32(fmt + 4);
            w->byteRate = (int)le32(fmt + 8);
            w->bits = le16(fmt + 14);
            haveFmt = 1;
            size -= 16;
        } else if (!memcmp(c, "data", 4)) {
            if (!haveFmt || w->byteRate <= 0) return 0;
            w->dataOffset = ftell(f);
            w->dataSize = size;
            return 1;
        }
        if (fseek(f, size + (size & 1), SEEK_CUR)) return 0;
    }
    return 0;
}

/* The speed the tempo controls set, as EncodeTask picks its tempo; 1 until set. */
static float speed(void)
{
    if (fxSet[FX_PITCH] && fxValue[FX_PITCH] != 1) return fxValue[FX_PITCH];
    if (fxSet[FX_TEMPO] && fxValue[FX_TEMPO] != 0) return fxValue[FX_TEMPO];
    return 1;
}

/* Moves the position on by the time played since the last call. Caller holds the lock. */
static void tick(void)
{
    double now = nowMs();
    if (playing) {
        positionMs += (now - lastTickMs) * speed();
        if (positionMs > durationMs) positionMs = durationMs;
    }
    lastTickMs = now;
}

static void copyPath(JNIEnv *env, jstring s, char *out, size_t n)
{
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Copies the data chunk of in (at w) to out, counting progress from 0 to 1 when track is set. */
static int copySamples(FILE *in, const WavInfo *w, FILE *out, int track)
{
    unsigned char buf[65536];
    uint32_t done = 0;
    fseek(in, w->dataOffset, SEEK_SET);
    while (done < w->dataSize) {
        size_t want = w->dataSize - done < sizeof buf ? w->dataSize - done : sizeof buf;
        size_t got = fread(buf, 1, want, in);
        if (got == 0 || fwrite(buf, 1, got, out) != got) return 0;
        done += got;
        if (track) progress = (double)done / w->dataSize;
    }
    return 1;
}

static int writeWav(FILE *in, const WavInfo *w, const char *outPath, int track)
{
    unsigned char h[44];
    int ok;
    FILE *out = fopen(outPath, "wb");
    if (!out) return 0;
    memcpy(h, "RIFF", 4);
    put32(h + 4, 36 + w->dataSize);
    memcpy(h + 8, "WAVEfmt ", 8);
    put32(h + 16, 16);
    put16(h + 20, 1);
    put16(h + 22, w->channels);
    put32(h + 24, w->sampleRate);
    put32(h + 28, w->byteRate);
    put16(h + 32, w->channels * w->bits / 8);
    put16(h + 34, w->bits);
    memcpy(h + 36, "data", 4);
    put32(h + 40, w->dataSize);
    ok = fwrite(h, 1, 44, out) == 44 && copySamples(in, w, out, track);
    return fclose(out) == 0 && ok;
}

JNIEXPORT void JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_StartAudio(JNIEnv *env, jclass cls, jint sampleRate, jint bufSize)
{
    pthread_mutex_lock(&lock);
    outRate = sampleRate;
    outBufSize = bufSize;
    lastTickMs = nowMs();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_OpenFile(JNIEnv *env, jclass cls, jstring path)
{
    char p[sizeof trackPath];
    WavInfo w;
    int dur = 0;
    FILE *f;
    copyPath(env, path, p, sizeof p);
    f = fopen(p, "rb");
    if (f) {
        if (readWav(f, &w)) dur = (int)(w.dataSize * 1000.0 / w.byteRate);
        fclose(f);
    }
    pthread_mutex_lock(&lock);
    memcpy(trackPath, p, sizeof p);
    durationMs = dur;
    positionMs = 0;
    playing = 0;
    lastTickMs = nowMs();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_OnPlayPause(JNIEnv *env, jclass cls, jint run)
{
    pthread_mutex_lock(&lock);
    tick();
    if (run == 2) {
        playing = 1;
    } else if (run == 1) {
        playing = 0;
    } else if (run == 0) {
        playing = 0;
        positionMs = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_SeekPlayer(JNIEnv *env, jclass cls, jdouble position)
{
    pthread_mutex_lock(&lock);
    tick();
    if (position < 0) position = 0;
    if (position > 1) position = 1;
    positionMs = position * durationMs;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_GetPositionMs(JNIEnv *env, jclass cls)
{
    jint pos;
    pthread_mutex_lock(&lock);
    tick();
    pos = (jint)positionMs;
    pthread_mutex_unlock(&lock);
    return pos;
}

JNIEXPORT jint JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_GetDurationMs(JNIEnv *env, jclass cls)
{
    return durationMs;
}

JNIEXPORT jboolean JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_IsPlaying(JNIEnv *env, jclass cls)
{
    return playing ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_IsEndOfFile(JNIEnv *env, jclass cls)
{
    jboolean eof;
    pthread_mutex_lock(&lock);
    tick();
    eof = durationMs > 0 && positionMs >= durationMs;
    pthread_mutex_unlock(&lock);
    return eof;
}

JNIEXPORT void JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_OnFxValue(JNIEnv *env, jclass cls, jint id, jfloat value, jfloat cents, jboolean bypassed)
{
    if (id < 0 || id >= FX_COUNT) return;
    pthread_mutex_lock(&lock);
    tick();
    fxValue[id] = value;
    fxCents[id] = cents;
    fxBypassed[id] = bypassed;
    fxSet[id] = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloat JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_GetSpeed(JNIEnv *env, jclass cls)
{
    jfloat s;
    pthread_mutex_lock(&lock);
    s = speed();
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT jint JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_OfflineTimeStretching(JNIEnv *env, jclass cls, jstring input, jstring output, jfloat tempo, jint semitones)
{
    char in[4096], out[4096];
    WavInfo w;
    int rate = 0;
    FILE *f;
    copyPath(env, input, in, sizeof in);
    copyPath(env, output, out, sizeof out);
    progress = 0;
    f = fopen(in, "rb");
    if (f) {
        if (readWav(f, &w) && writeWav(f, &w, out, 1)) rate = w.sampleRate;
        fclose(f);
    }
    progress = 1;
    return rate;
}

JNIEXPORT jdouble JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_GetProgress(JNIEnv *env, jclass cls)
{
    return progress;
}

JNIEXPORT void JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_InitEncoder(JNIEnv *env, jclass cls, jint wavRate, jint wavChannels, jint wavBits, jint mp3Compression, jint mp3Rate)
{
    encWavRate = wavRate;
    encWavChannels = wavChannels;
    encWavBits = wavBits;
    encCompression = mp3Compression;
    encRate = mp3Rate;
}

JNIEXPORT void JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_EncodeFile(JNIEnv *env, jclass cls, jstring input, jstring output)
{
    char in[4096], out[4096];
    WavInfo w;
    FILE *f;
    copyPath(env, input, in, sizeof in);
    copyPath(env, output, out, sizeof out);
    f = fopen(in, "rb");
    if (f) {
        if (readWav(f, &w)) writeWav(f, &w, out, 0);
        fclose(f);
    }
}

JNIEXPORT void JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_onForeground(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    tick();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_soltevan_fxmusicplayer_MainActivity_Cleanup(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    trackPath[0] = 0;
    durationMs = 0;
    positionMs = 0;
    playing = 0;
    memset(fxSet, 0, sizeof fxSet);
    pthread_mutex_unlock(&lock);
}
