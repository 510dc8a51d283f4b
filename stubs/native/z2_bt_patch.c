/*
 * Stand-in for the native library z2_bt_patch, which on a phone runs inside the Bluetooth stack.
 * It holds only the natives of com.velrorel.lib.N that the app calls: the file calls do their
 * work on this machine's file system, getSysProp reads Robolectric's property store, and the
 * phone's stack, firmware and Bluetooth process get the plain fixed answers of a stand-in phone.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <limits.h>

#define FN(name) JNICALL Java_com_velrorel_lib_N_##name

/* The stand-in phone's Bluetooth stack and the system path where the loader is linked. */
static const char *BT_STACK = "bluedroid";
static const char *LOADER_PATH = "/system/vendor/lib/hw/libz2_bt_loader.so";

static FILE *open_path(JNIEnv *env, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    return f;
}

JNIEXPORT jboolean FN(isSymlink)(JNIEnv *env, jclass cls, jstring path) {
    struct stat st;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = lstat(p, &st) == 0 && S_ISLNK(st.st_mode);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring FN(readSymlink)(JNIEnv *env, jclass cls, jstring path) {
    char target[PATH_MAX];
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    ssize_t n = readlink(p, target, sizeof(target) - 1);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (n < 0) return NULL;
    target[n] = '\0';
    return (*env)->NewStringUTF(env, target);
}

JNIEXPORT jboolean FN(isSameFile)(JNIEnv *env, jclass cls, jstring a, jstring b) {
    FILE *fa = open_path(env, a), *fb = open_path(env, b);
    int same = fa != NULL && fb != NULL;
    while (same) {
        int ca = fgetc(fa), cb = fgetc(fb);
        if (ca != cb) same = 0;
        else if (ca == EOF) break;
    }
    if (fa) fclose(fa);
    if (fb) fclose(fb);
    return same ? JNI_TRUE : JNI_FALSE;
}

/* Mode 1 makes the file readable and writable by every app. */
JNIEXPORT jboolean FN(setFileShareMode)(JNIEnv *env, jclass cls, jstring path, jint mode) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = chmod(p, mode ? 0666 : 0600) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* android.os.SystemProperties is found through N's own class loader, the Robolectric sandbox. */
JNIEXPORT jstring FN(getSysProp)(JNIEnv *env, jclass cls, jstring name) {
    jclass props = (*env)->FindClass(env, "android/os/SystemProperties");
    if (props == NULL) return NULL;
    jmethodID get = (*env)->GetStaticMethodID(env, props, "get", "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, props, get, name);
}

JNIEXPORT jstring FN(m3)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, BT_STACK);
}

JNIEXPORT jstring FN(m7)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, LOADER_PATH);
}

/* The stand-in phone has no ANT+ firmware, no Bluetooth process to kill and no running patch. */
JNIEXPORT jboolean FN(isANTFirmware)(JNIEnv *env, jclass cls, jstring path) {
    return JNI_FALSE;
}

JNIEXPORT jboolean FN(killBtProcess)(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT jstring FN(getBtPatchRunningVersion)(JNIEnv *env, jclass cls, jint index) {
    return (*env)->NewStringUTF(env, "");
}
