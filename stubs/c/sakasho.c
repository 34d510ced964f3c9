/*
 * Stand-in for the backend SDK's native library (libsakasho), which is not part of this
 * project. It does the plain work its Java callers need: a request signature that is a digest of
 * method, path and body (FNV-1a, 64 bit); request and response bodies passed through as they are
 * (no protocol encoding); the session id kept in memory; results for the native game recorded as
 * Java system properties "sakasho.platform.<callbackId>"; and an NG-word validator that looks for
 * the loaded words as substrings.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *session_id;
static char **ng_words;
static int ng_word_count;

static uint64_t fnv(uint64_t h, const void *data, size_t len)
{
    const unsigned char *p = data;
    for (size_t i = 0; i < len; i++) {
        h ^= p[i];
        h *= 1099511628211ULL;
    }
    return h;
}

static uint64_t fnv_string(JNIEnv *env, uint64_t h, jstring s)
{
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        h = fnv(h, c, strlen(c));
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return fnv(h, "\n", 1);
}

static jbyteArray copy_bytes(JNIEnv *env, jbyteArray in)
{
    if (in == NULL) {
        return (*env)->NewByteArray(env, 0);
    }
    jsize len = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, b);
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_jp_obtarel_sakasho_core_network_SakashoRequest_generateRequestSignature(
        JNIEnv *env, jobject self, jstring method, jstring path, jbyteArray body)
{
    uint64_t h = fnv_string(env, fnv_string(env, 14695981039346656037ULL, method), path);
    if (body != NULL) {
        jsize len = (*env)->GetArrayLength(env, body);
        jbyte *b = (*env)->GetByteArrayElements(env, body, NULL);
        h = fnv(h, b, len);
        (*env)->ReleaseByteArrayElements(env, body, b, JNI_ABORT);
    }
    jbyte digest[8];
    for (int i = 0; i < 8; i++) {
        digest[i] = (jbyte) (h >> (56 - 8 * i));
    }
    jbyteArray out = (*env)->NewByteArray(env, 8);
    (*env)->SetByteArrayRegion(env, out, 0, 8, digest);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_jp_obtarel_sakasho_core_http_CookedRequestBody_cookRequest(
        JNIEnv *env, jobject self, jbyteArray bytes)
{
    return copy_bytes(env, bytes);
}

JNIEXPORT jbyteArray JNICALL Java_jp_obtarel_sakasho_core_delegate_CookedResponseDelegate_cookResponse(
        JNIEnv *env, jobject self, jbyteArray bytes)
{
    return copy_bytes(env, bytes);
}

JNIEXPORT jboolean JNICALL Java_jp_obtarel_sakasho_core_delegate_CookedResponseDelegate_initializeNative(
        JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_jp_obtarel_sakasho_core_aoitsuru_SakashoLogin_updateSessionId(
        JNIEnv *env, jclass cls, jstring id)
{
    free(session_id);
    session_id = NULL;
    if (id != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, id, NULL);
        session_id = strdup(c);
        (*env)->ReleaseStringUTFChars(env, id, c);
    }
}

static void record(JNIEnv *env, jint callback_id, jstring msg)
{
    char key[64];
    snprintf(key, sizeof key, "sakasho.platform.%d", (int) callback_id);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, key), msg);
}

JNIEXPORT void JNICALL Java_jp_obtarel_sakasho_core_delegate_PlatformDelegate_sendToPlatform__ILjava_lang_String_2(
        JNIEnv *env, jclass cls, jint callback_id, jstring msg)
{
    record(env, callback_id, msg);
}

JNIEXPORT void JNICALL Java_jp_obtarel_sakasho_core_delegate_PlatformDelegate_sendToPlatform__IILjava_lang_String_2(
        JNIEnv *env, jclass cls, jint callback_id, jint status, jstring msg)
{
    const char *c = (*env)->GetStringUTFChars(env, msg, NULL);
    char *text = malloc(strlen(c) + 16);
    sprintf(text, "%d %s", (int) status, c);
    (*env)->ReleaseStringUTFChars(env, msg, c);
    record(env, callback_id, (*env)->NewStringUTF(env, text));
    free(text);
}

static void free_words(void)
{
    for (int i = 0; i < ng_word_count; i++) {
        free(ng_words[i]);
    }
    free(ng_words);
    ng_words = NULL;
    ng_word_count = 0;
}

static void add_words(JNIEnv *env, jobjectArray words)
{
    jsize n = words != NULL ? (*env)->GetArrayLength(env, words) : 0;
    ng_words = realloc(ng_words, sizeof(char *) * (ng_word_count + n));
    for (jsize i = 0; i < n; i++) {
        jstring w = (*env)->GetObjectArrayElement(env, words, i);
        const char *c = (*env)->GetStringUTFChars(env, w, NULL);
        if (*c != '\0') {
            ng_words[ng_word_count++] = strdup(c);
        }
        (*env)->ReleaseStringUTFChars(env, w, c);
    }
}

JNIEXPORT void JNICALL Java_jp_obtarel_sakasho_core_shimeharitsuru_SakashoNgWords_initializeValidator(
        JNIEnv *env, jclass cls, jstring system_dic, jstring user_dic, jobjectArray words, jobjectArray tokens)
{
    free_words();
    add_words(env, words);
    add_words(env, tokens);
}

JNIEXPORT jboolean JNICALL Java_jp_obtarel_sakasho_core_shimeharitsuru_SakashoNgWords_validateWithValidator(
        JNIEnv *env, jclass cls, jstring text)
{
    const char *c = (*env)->GetStringUTFChars(env, text, NULL);
    jboolean clean = JNI_TRUE;
    for (int i = 0; i < ng_word_count && clean; i++) {
        if (strstr(c, ng_words[i]) != NULL) {
            clean = JNI_FALSE;
        }
    }
    (*env)->ReleaseStringUTFChars(env, text, c);
    return clean;
}

JNIEXPORT void JNICALL Java_jp_obtarel_sakasho_core_shimeharitsuru_SakashoNgWords_finishValidator(
        JNIEnv *env, jclass cls)
{
    free_words();
}
