/*
 * Stand-in for the game engine's native library (libapplication_jni), which is not part of this
 * project: native_init keeps the activity the engine would drive, exit_appli ends that activity
 * as the engine does on Back, and the platform listener hook does nothing. The same natives
 * serve both activity packages.
 */
#include <jni.h>

static jobject activity;

static void init(JNIEnv *env, jobject act)
{
    if (activity != NULL) {
        (*env)->DeleteGlobalRef(env, activity);
    }
    activity = (*env)->NewGlobalRef(env, act);
}

static void exit_appli(JNIEnv *env)
{
    if (activity != NULL) {
        jclass cls = (*env)->GetObjectClass(env, activity);
        (*env)->CallVoidMethod(env, activity, (*env)->GetMethodID(env, cls, "finish", "()V"));
    }
}

#define ACTIVITY_NATIVES(pkg) \
JNIEXPORT void JNICALL Java_##pkg##_cmc012_native_1init(JNIEnv *env, jclass cls, jobject act, jobject assets) \
{ init(env, act); } \
JNIEXPORT void JNICALL Java_##pkg##_cmc012_exit_1appli(JNIEnv *env, jclass cls) \
{ exit_appli(env); } \
JNIEXPORT void JNICALL Java_##pkg##_cmc012_ralnevan_1platformlistener(JNIEnv *env, jclass cls) \
{ }

ACTIVITY_NATIVES(com_galnetra_aktposjp)
ACTIVITY_NATIVES(jp_garririo_aktposjp)
