/*
 * Stand-in for libsecuritysdk, the native security-document SDK behind wps.cn.security
 * (WSSecurity, WSecurityDocument). It keeps the documents of this process in a table, asks the
 * app to register each new document with the security-doc server through
 * WSSdkService.callFunc("CreateSecurityDoc", gid), and writes the encrypted copy: a header line
 * with the document guid and id, then the content under an RC4 stream keyed by the document key.
 * DecryptDoc reverses it for documents of this process. Built by the pom with gcc for the host.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_DOCS 64
#define MAGIC "WSSDOC1"

struct doc {
    int used;
    char name[256];
    char key[33];
    char sign[17];
    char guid[128];
    char ticket[2048];
    jlong docid;
};

static struct doc docs[MAX_DOCS];
static char template_dir[1024];

static struct doc *doc_at(jint gid) {
    return gid >= 0 && gid < MAX_DOCS && docs[gid].used ? &docs[gid] : NULL;
}

static void copy_jstring(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static unsigned char *read_file(const char *path, long *len) {
    FILE *f = fopen(path, "rb");
    unsigned char *buf;
    if (f == NULL) {
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    *len = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = malloc(*len > 0 ? *len : 1);
    if (buf != NULL && fread(buf, 1, *len, f) != (size_t) *len) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    return buf;
}

static void rc4(const char *key, unsigned char *data, long len) {
    unsigned char s[256], t;
    int i, j = 0, klen = (int) strlen(key);
    long n;
    for (i = 0; i < 256; i++) {
        s[i] = (unsigned char) i;
    }
    for (i = 0; i < 256; i++) {
        j = (j + s[i] + (unsigned char) key[i % klen]) & 255;
        t = s[i]; s[i] = s[j]; s[j] = t;
    }
    for (n = 0, i = 0, j = 0; n < len; n++) {
        i = (i + 1) & 255;
        j = (j + s[i]) & 255;
        t = s[i]; s[i] = s[j]; s[j] = t;
        data[n] ^= s[(s[i] + s[j]) & 255];
    }
}

/* FNV-1a over key and content: the document's signature, 16 hex digits. */
static void sign_content(const char *key, const unsigned char *data, long len, char *out) {
    unsigned long long h = 1469598103934665603ULL;
    long n;
    for (n = 0; key[n]; n++) {
        h = (h ^ (unsigned char) key[n]) * 1099511628211ULL;
    }
    for (n = 0; n < len; n++) {
        h = (h ^ data[n]) * 1099511628211ULL;
    }
    snprintf(out, 17, "%016llx", h);
}

static void random_key(char *out) {
    unsigned char raw[16];
    FILE *f = fopen("/dev/urandom", "rb");
    int i;
    if (f == NULL || fread(raw, 1, sizeof raw, f) != sizeof raw) {
        for (i = 0; i < 16; i++) {
            raw[i] = (unsigned char) rand();
        }
    }
    if (f != NULL) {
        fclose(f);
    }
    for (i = 0; i < 16; i++) {
        sprintf(out + 2 * i, "%02x", raw[i]);
    }
}

JNIEXPORT void JNICALL Java_wps_cn_security_WSSecurity_SetTemplateDir(JNIEnv *env, jclass cls, jstring dir) {
    copy_jstring(env, dir, template_dir, sizeof template_dir);
}

/* 0 on success; 1 unreadable source or unwritable target, 5 no free slot, else the server step's code. */
JNIEXPORT jint JNICALL Java_wps_cn_security_WSSecurity_EncryptDoc(JNIEnv *env, jclass cls, jstring src, jstring dst, jobject out) {
    char src_path[1024], dst_path[1024];
    const char *base;
    unsigned char *data;
    long len;
    jint gid, ret;
    jclass service;
    jmethodID call;
    FILE *f;
    struct doc *d;

    copy_jstring(env, src, src_path, sizeof src_path);
    copy_jstring(env, dst, dst_path, sizeof dst_path);
    data = read_file(src_path, &len);
    if (data == NULL) {
        return 1;
    }
    for (gid = 0; gid < MAX_DOCS && docs[gid].used; gid++) {
    }
    if (gid == MAX_DOCS) {
        free(data);
        return 5;
    }
    d = &docs[gid];
    memset(d, 0, sizeof *d);
    d->used = 1;
    base = strrchr(dst_path, '/');
    snprintf(d->name, sizeof d->name, "%s", base != NULL ? base + 1 : dst_path);
    random_key(d->key);
    sign_content(d->key, data, len, d->sign);

    service = (*env)->FindClass(env, "wps/cn/security/WSSdkService");
    call = service == NULL ? NULL : (*env)->GetStaticMethodID(env, service, "callFunc", "(Ljava/lang/String;I)I");
    if (call == NULL) {
        (*env)->ExceptionClear(env);
        d->used = 0;
        free(data);
        return 4;
    }
    ret = (*env)->CallStaticIntMethod(env, service, call, (*env)->NewStringUTF(env, "CreateSecurityDoc"), gid);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        ret = 4;
    }
    if (ret != 0) {
        d->used = 0;
        free(data);
        return ret;
    }

    f = fopen(dst_path, "wb");
    if (f == NULL) {
        free(data);
        return 1;
    }
    rc4(d->key, data, len);
    fprintf(f, "%s %s %lld %s\n", MAGIC, d->guid, (long long) d->docid, d->sign);
    fwrite(data, 1, len, f);
    fclose(f);
    free(data);

    if (out != NULL) {
        jclass outClass = (*env)->GetObjectClass(env, out);
        jmethodID set = (*env)->GetMethodID(env, outClass, "SetString", "(Ljava/lang/String;)V");
        if (set != NULL) {
            (*env)->CallVoidMethod(env, out, set, (*env)->NewStringUTF(env, d->guid));
        }
    }
    return 0;
}

/* Writes the plain copy to path + append. 0 on success, 1 io error, 3 not a document of this process. */
JNIEXPORT jint JNICALL Java_wps_cn_security_WSSecurity_DecryptDoc(JNIEnv *env, jclass cls, jstring path, jstring append) {
    char in_path[1024], suffix[256], out_path[1300], magic[16], guid[128], sign[17];
    long long docid;
    unsigned char *data;
    long len, start;
    int gid;
    FILE *f;

    copy_jstring(env, path, in_path, sizeof in_path);
    copy_jstring(env, append, suffix, sizeof suffix);
    data = read_file(in_path, &len);
    if (data == NULL) {
        return 1;
    }
    if (sscanf((const char *) data, "%15s %127s %lld %16s", magic, guid, &docid, sign) != 4 || strcmp(magic, MAGIC) != 0) {
        free(data);
        return 3;
    }
    for (gid = 0; gid < MAX_DOCS && !(docs[gid].used && strcmp(docs[gid].guid, guid) == 0); gid++) {
    }
    for (start = 0; start < len && data[start] != '\n'; start++) {
    }
    if (gid == MAX_DOCS || start == len) {
        free(data);
        return 3;
    }
    start++;
    rc4(docs[gid].key, data + start, len - start);
    snprintf(out_path, sizeof out_path, "%s%s", in_path, suffix);
    f = fopen(out_path, "wb");
    if (f == NULL) {
        free(data);
        return 1;
    }
    fwrite(data + start, 1, len - start, f);
    fclose(f);
    free(data);
    return 0;
}

#define DOC_STRING(field, method) \
    JNIEXPORT jstring JNICALL Java_wps_cn_security_WSecurityDocument_##method(JNIEnv *env, jobject self, jint gid) { \
        struct doc *d = doc_at(gid); \
        return d == NULL ? NULL : (*env)->NewStringUTF(env, d->field); \
    }

DOC_STRING(sign, cipherSignature)
DOC_STRING(guid, guid)
DOC_STRING(key, key)
DOC_STRING(name, name)

JNIEXPORT jlong JNICALL Java_wps_cn_security_WSecurityDocument_documentID(JNIEnv *env, jobject self, jint gid) {
    struct doc *d = doc_at(gid);
    return d == NULL ? 0 : d->docid;
}

/* One ticket a document; the guid names its kind ("OnlineTicket"). */
JNIEXPORT jstring JNICALL Java_wps_cn_security_WSecurityDocument_ticket(JNIEnv *env, jobject self, jint gid, jstring guid) {
    struct doc *d = doc_at(gid);
    return d == NULL ? NULL : (*env)->NewStringUTF(env, d->ticket);
}

JNIEXPORT void JNICALL Java_wps_cn_security_WSecurityDocument_setDocumentID(JNIEnv *env, jobject self, jint gid, jlong id) {
    struct doc *d = doc_at(gid);
    if (d != NULL) {
        d->docid = id;
    }
}

JNIEXPORT void JNICALL Java_wps_cn_security_WSecurityDocument_setGuid(JNIEnv *env, jobject self, jint gid, jstring guid) {
    struct doc *d = doc_at(gid);
    if (d != NULL) {
        copy_jstring(env, guid, d->guid, sizeof d->guid);
    }
}

JNIEXPORT void JNICALL Java_wps_cn_security_WSecurityDocument_setKey(JNIEnv *env, jobject self, jint gid, jstring key) {
    struct doc *d = doc_at(gid);
    if (d != NULL) {
        copy_jstring(env, key, d->key, sizeof d->key);
    }
}

JNIEXPORT void JNICALL Java_wps_cn_security_WSecurityDocument_setTicket(JNIEnv *env, jobject self, jint gid, jstring guid, jstring ticket) {
    struct doc *d = doc_at(gid);
    if (d != NULL) {
        copy_jstring(env, ticket, d->ticket, sizeof d->ticket);
    }
}
