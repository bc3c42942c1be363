/*
 * Stand-in for the app's native voice engine (libexample.so, built on FMOD, which can't be had
 * here). It implements the native methods that MainActivity calls, and no others. There is no
 * audio output and no voice DSP: playing prints one line on System.out saying what it plays, and
 * saving writes the loaded recording unchanged as a WAV file. The recording stays loaded until
 * release(); each main() call keeps its thread until setStateDestroy().
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { CREATED, STARTED, STOPPED, DESTROYED };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static int state = CREATED;

/* the loaded recording: its fmt chunk as found, and its samples */
static unsigned char format[64];
static uint32_t formatSize;
static unsigned char *samples;
static uint32_t samplesSize;

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
            "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static uint32_t le32(const unsigned char *b) {
    return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t) b[3] << 24;
}

static void put32(unsigned char *b, uint32_t v) {
    b[0] = v; b[1] = v >> 8; b[2] = v >> 16; b[3] = v >> 24;
}

/* Reads a RIFF/WAVE file's fmt and data chunks; called with lock held. */
static int load(const char *path) {
    free(samples);
    samples = NULL;
    samplesSize = formatSize = 0;
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    unsigned char head[12], chunk[8];
    int ok = fread(head, 1, 12, f) == 12 && !memcmp(head, "RIFF", 4) && !memcmp(head + 8, "WAVE", 4);
    while (ok && fread(chunk, 1, 8, f) == 8) {
        uint32_t size = le32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4) && size <= sizeof format) {
            ok = fread(format, 1, size, f) == size;
            formatSize = size;
        } else if (!memcmp(chunk, "data", 4)) {
            samples = malloc(size ? size : 1);
            samplesSize = fread(samples, 1, size, f);
            break;
        } else {
            ok = fseek(f, size + (size & 1), SEEK_CUR) == 0;
        }
    }
    fclose(f);
    if (!formatSize || !samples) {
        free(samples);
        samples = NULL;
        return 0;
    }
    return 1;
}

static double seconds(void) {
    uint32_t bytesPerSecond = formatSize >= 16 ? le32(format + 8) : 0;
    return bytesPerSecond ? (double) samplesSize / bytesPerSecond : 0;
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_main(JNIEnv *env, jobject self,
        jstring file) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    pthread_mutex_lock(&lock);
    if (!load(path)) say(env, "FMOD stand-in: cannot load %s", path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    while (state != DESTROYED) pthread_cond_wait(&changed, &lock);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_playSound(JNIEnv *env,
        jobject self, jint type) {
    pthread_mutex_lock(&lock);
    if (samples) say(env, "FMOD stand-in: playing voice %d (%.2f s)", type, seconds());
    else say(env, "FMOD stand-in: no recording to play as voice %d", type);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_updateFreq(JNIEnv *env,
        jobject self, jint freq) {
    say(env, "FMOD stand-in: playing at %d/10 of normal frequency", freq);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_updateFreqSave(JNIEnv *env,
        jobject self, jint freq) {
    say(env, "FMOD stand-in: saving at %d/10 of normal frequency", freq);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_saveSound(JNIEnv *env,
        jobject self, jint type, jstring file) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    pthread_mutex_lock(&lock);
    FILE *f = samples ? fopen(path, "wb") : NULL;
    if (f) {
        unsigned char head[20];
        memcpy(head, "RIFF", 4);
        put32(head + 4, 4 + 8 + formatSize + 8 + samplesSize);
        memcpy(head + 8, "WAVEfmt ", 8);
        put32(head + 16, formatSize);
        fwrite(head, 1, 20, f);
        fwrite(format, 1, formatSize, f);
        memcpy(head, "data", 4);
        put32(head + 4, samplesSize);
        fwrite(head, 1, 8, f);
        fwrite(samples, 1, samplesSize, f);
        fclose(f);
        say(env, "FMOD stand-in: saved voice %d to %s", type, path);
    } else {
        say(env, "FMOD stand-in: cannot save voice %d to %s", type, path);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, file, path);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_release(JNIEnv *env,
        jobject self) {
    pthread_mutex_lock(&lock);
    free(samples);
    samples = NULL;
    pthread_mutex_unlock(&lock);
}

/* Nothing is held while saving or playing, since both finish at once here. */
JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_releaseSave(JNIEnv *env,
        jobject self) {
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_releaseSound(JNIEnv *env,
        jobject self) {
    say(env, "FMOD stand-in: playing stopped");
}

static void setState(int next) {
    pthread_mutex_lock(&lock);
    state = next;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_setStateCreate(JNIEnv *env,
        jobject self) {
    setState(CREATED);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_setStateStart(JNIEnv *env,
        jobject self) {
    setState(STARTED);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_setStateStop(JNIEnv *env,
        jobject self) {
    setState(STOPPED);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_setStateDestroy(JNIEnv *env,
        jobject self) {
    setState(DESTROYED);
}
