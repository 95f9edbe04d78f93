/*
 * Stand-in for the vendor's native synthesizer library (libttsivona), which can't be had:
 * just the native methods the Java classes declare. It writes a short tone a letter and
 * silence a space as 16-bit mono PCM, its length following the rate, louder with contrast on.
 */
#include <jni.h>
#include <string.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>

#define RATE 16000
static char dataDir[512], extDir[512], lang[16], country[16], variant[64];
static volatile int stopped, contrast = 1;
static double speechRate = 1.0, speechPitch = 1.0;

#define PKG(n) Java_com_brinetec_ttslib_ics_NativeBRINETECEngine_##n
#define ICS(n) Java_com_brinetec_ttslib_ics_NativeBRINETECEngineICS_##n

static void copy(JNIEnv *env, jstring s, char *dst, size_t n) {
    const char *c = (*env)->GetStringUTFChars(env, s, 0);
    snprintf(dst, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static jobjectArray strings(JNIEnv *env, const char **v, int n) {
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), 0);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, v[i]));
    return a;
}

JNIEXPORT jint JNICALL PKG(getSampleRate)(JNIEnv *env, jobject o) { return RATE; }
JNIEXPORT void JNICALL PKG(create)(JNIEnv *env, jobject o) { stopped = 0; }
JNIEXPORT void JNICALL PKG(destroy)(JNIEnv *env, jobject o) { lang[0] = 0; }
JNIEXPORT void JNICALL PKG(stop)(JNIEnv *env, jobject o) { stopped = 1; }
JNIEXPORT jint JNICALL PKG(setContrast)(JNIEnv *env, jobject o, jint c) { return contrast = c; }
JNIEXPORT void JNICALL PKG(setEnvRuntime)(JNIEnv *env, jclass c, jstring d, jstring e) {
    copy(env, d, dataDir, sizeof dataDir); copy(env, e, extDir, sizeof extDir);
}
JNIEXPORT jobjectArray JNICALL PKG(onGetLanguage)(JNIEnv *env, jobject o) {
    const char *v[] = { lang, country, variant };
    return strings(env, v, 3);
}
JNIEXPORT jobjectArray JNICALL PKG(getVersion)(JNIEnv *env, jobject o) {
    const char *v[] = { "1.0" };
    return strings(env, v, 1);
}
JNIEXPORT jint JNICALL PKG(onLoadLanguage)(JNIEnv *env, jobject o, jstring l, jstring c, jstring v) {
    char tmp[16];
    copy(env, l, tmp, sizeof tmp);
    if (!tmp[0]) return -1;
    strcpy(lang, tmp); copy(env, c, country, sizeof country); copy(env, v, variant, sizeof variant);
    return 0;
}
JNIEXPORT jint JNICALL ICS(setProperty)(JNIEnv *env, jobject o, jstring k, jstring v) {
    char key[16], val[32];
    copy(env, k, key, sizeof key); copy(env, v, val, sizeof val);
    if (!strcmp(key, "rate")) speechRate = atof(val) > 0 ? atof(val) / 100 : 1.0;
    else if (!strcmp(key, "pitch")) speechPitch = atof(val) > 0 ? atof(val) / 100 : 1.0;
    return 0;
}
JNIEXPORT jint JNICALL ICS(synthesizeText__Ljava_lang_String_2_3B)(JNIEnv *env, jobject o, jstring text, jbyteArray ab) {
    jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), "audioAvailableClbk", "(II)I");
    const char *t = (*env)->GetStringUTFChars(env, text, 0);
    int cap = (*env)->GetArrayLength(env, ab) & ~1, per = (int) (RATE / 10 / speechRate), used = 0;
    jbyte *buf = malloc(cap);
    stopped = 0;
    for (const char *p = t; *p && !stopped; p++)
        for (int s = 0; s < per && !stopped; s++) {
            short v = *p == ' ' ? 0 : ((s * (int) (speechPitch * 440) * 2 / RATE) % 2 ? 1 : -1) * (contrast ? 8000 : 4000);
            buf[used++] = v & 0xff; buf[used++] = (v >> 8) & 0xff;
            if (used == cap) {
                (*env)->SetByteArrayRegion(env, ab, 0, used, buf);
                (*env)->CallIntMethod(env, o, cb, used, 1); used = 0;
            }
        }
    if (used > 0) { (*env)->SetByteArrayRegion(env, ab, 0, used, buf); (*env)->CallIntMethod(env, o, cb, used, 1); }
    (*env)->CallIntMethod(env, o, cb, 0, 0);
    free(buf);
    (*env)->ReleaseStringUTFChars(env, text, t);
    return 0;
}
JNIEXPORT jint JNICALL ICS(synthesizeText__Ljava_lang_String_2_3BLjava_util_List_2I)(JNIEnv *env, jobject o, jstring text, jbyteArray ab, jobject marks, jint mode) {
    return ICS(synthesizeText__Ljava_lang_String_2_3B)(env, o, text, ab);
}

JNIEXPORT jint JNICALL Java_com_brinetec_ttslib_packages_BrinetecPackagesInfo_isoemn(JNIEnv *env, jclass c) {
    char path[600]; struct stat st;
    snprintf(path, sizeof path, "%soem", dataDir);
    return (getenv("BRINETEC_OEM") || stat(path, &st) == 0) ? 1 : 0;
}
JNIEXPORT jobjectArray JNICALL Java_com_brinetec_ttslib_packages_BrinetecPackagesInfo_getVoicesApiVersion(JNIEnv *env, jclass c, jobjectArray pkgs) {
    int n = (*env)->GetArrayLength(env, pkgs);
    jobjectArray out = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), 0);
    for (int i = 0; i < n; i++) {
        char p[256], row[512] = "", path[800], name[64] = ""; struct stat st;
        copy(env, (jstring) (*env)->GetObjectArrayElement(env, pkgs, i), p, sizeof p);
        if (!strncmp(p, "com.brinetec.tts.voicebeta.", 27) && sscanf(p + 27, "%*[^.].%*[^.].%63s", name) == 1) {
            snprintf(path, sizeof path, "%sbrinetec/%s", extDir, p);
            snprintf(row, sizeof row, "1;%d;%s;1.0", stat(path, &st) == 0 ? 0 : 1, name);
        }
        (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, row));
    }
    return out;
}

static jobjectArray configLines(JNIEnv *env, const char *file) {
    char path[600], line[512]; const char *v[64]; char store[64][512]; int n = 0;
    snprintf(path, sizeof path, "%s%s", dataDir, file);
    FILE *f = fopen(path, "r");
    while (f && n < 64 && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\n")] = 0; strcpy(store[n], line); v[n] = store[n]; n++;
    }
    if (f) fclose(f);
    return strings(env, v, n);
}
JNIEXPORT jobjectArray JNICALL Java_com_brinetec_ttslib_config_ConfigXMLDataSet_getSettingsCfg(JNIEnv *env, jclass c) { return configLines(env, "settings.cfg"); }
JNIEXPORT jobjectArray JNICALL Java_com_brinetec_ttslib_config_ConfigXMLDataSet_getPackagesCfg(JNIEnv *env, jclass c) { return configLines(env, "packages.cfg"); }
