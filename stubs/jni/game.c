/* Stand-in for the game's native layer (not rebuilt here): prints each call on stderr, keeps the last in "game.told". */
#include <jni.h>
#include <stdio.h>

static void told(JNIEnv *env, const char *name) {
    fprintf(stderr, "game: %s\n", name);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, system, setProperty,
            (*env)->NewStringUTF(env, "game.told"), (*env)->NewStringUTF(env, name));
}

JNIEXPORT void JNICALL Java_third_LanguageBridge_purchaseSuccess(JNIEnv *env, jclass c) { told(env, "purchaseSuccess"); }
JNIEXPORT void JNICALL Java_third_LanguageBridge_purchaseFailed(JNIEnv *env, jclass c) { told(env, "purchaseFailed"); }
JNIEXPORT void JNICALL Java_third_LanguageBridge_removeAllAds(JNIEnv *env, jclass c) { told(env, "removeAllAds"); }
JNIEXPORT void JNICALL Java_third_LanguageBridge_unlockAllLevels(JNIEnv *env, jclass c) { told(env, "unlockAllLevels"); }
