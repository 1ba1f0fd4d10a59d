/*
 * Stand-in for libcryptIO, the native transparent file-encryption module behind
 * cn.norvavio.cryptio.CryptIO. The real module hooks the process's file calls; a JVM gives no
 * such hook, so this one keeps the installed and global keys, the per-path user keys and the
 * paths left out, as the module's state. Built by the pom with gcc for the host.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ENTRIES 64

struct key { char path[1024]; unsigned char data[256]; int len; };

static unsigned char global_key[256];
static int global_len;
static int installed;
static struct key user_keys[MAX_ENTRIES];
static int user_count;
static char excluded[MAX_ENTRIES][1024];
static int excluded_count;

static int copy_bytes(JNIEnv *env, jbyteArray bytes, unsigned char *out, int size) {
    int len;
    if (bytes == NULL) {
        return 0;
    }
    len = (*env)->GetArrayLength(env, bytes);
    if (len > size) {
        len = size;
    }
    (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *) out);
    return len;
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    strncpy(out, c, size - 1);
    out[size - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_cn_norvavio_cryptio_CryptIO_nativeInstall(JNIEnv *env, jclass cls, jbyteArray bytes) {
    global_len = copy_bytes(env, bytes, global_key, sizeof global_key);
    installed = 1;
}

JNIEXPORT void JNICALL Java_cn_norvavio_cryptio_CryptIO_nativeSetKey(JNIEnv *env, jclass cls, jbyteArray bytes) {
    global_len = copy_bytes(env, bytes, global_key, sizeof global_key);
}

/* A path's key replaces the one it had. */
JNIEXPORT void JNICALL Java_cn_norvavio_cryptio_CryptIO_nativeAddUserKey(JNIEnv *env, jclass cls, jstring path, jbyteArray bytes) {
    char p[1024];
    int i;
    if (path == NULL) {
        return;
    }
    copy_string(env, path, p, sizeof p);
    for (i = 0; i < user_count && strcmp(user_keys[i].path, p) != 0; i++) {
    }
    if (i == MAX_ENTRIES) {
        return;
    }
    if (i == user_count) {
        user_count++;
    }
    strcpy(user_keys[i].path, p);
    user_keys[i].len = copy_bytes(env, bytes, user_keys[i].data, sizeof user_keys[i].data);
}

JNIEXPORT void JNICALL Java_cn_norvavio_cryptio_CryptIO_nativeAddExcludePath(JNIEnv *env, jclass cls, jobjectArray paths) {
    int i, n;
    if (paths == NULL) {
        return;
    }
    n = (*env)->GetArrayLength(env, paths);
    for (i = 0; i < n && excluded_count < MAX_ENTRIES; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, paths, i);
        if (s != NULL) {
            copy_string(env, s, excluded[excluded_count++], sizeof excluded[0]);
        }
    }
}
