/*
 * Stand-in for the native Midara ad engine "HadsSDK" (JNI), which can't be had here. It keeps
 * the configuration and the context, shows one placement at a time and calls the static Java
 * callbacks of HadsAndroidInterface at once. Nothing is rendered.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *app_id, *sku, *platform, *active_placement;
static jobject context;

/* Copies a Java string; NULL for a null string. */
static char *copy_string(JNIEnv *env, jstring value)
{
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static void replace(char **field, char *value)
{
    free(*field);
    *field = value;
}

static int non_empty(const char *value)
{
    return value != NULL && value[0] != '\0';
}

static int configured(void)
{
    return non_empty(app_id) && non_empty(sku) && non_empty(platform);
}

static void call_back(JNIEnv *env, jclass bridge, const char *name)
{
    jmethodID method = (*env)->GetStaticMethodID(env, bridge, name, "()V");
    if (method != NULL) {
        (*env)->CallStaticVoidMethod(env, bridge, method);
    }
}

JNIEXPORT jboolean JNICALL
Java_com_midara_hads_1controller_HadsAndroidInterface_setConfig(JNIEnv *env, jclass bridge,
        jstring applicationId, jstring skuName, jstring platformName)
{
    replace(&app_id, copy_string(env, applicationId));
    replace(&sku, copy_string(env, skuName));
    replace(&platform, copy_string(env, platformName));
    return configured() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_midara_hads_1interface_MidaraAdsInterface_nativeHadsSetContext(JNIEnv *env, jclass owner,
        jobject newContext)
{
    if (context != NULL) {
        (*env)->DeleteGlobalRef(env, context);
    }
    context = newContext == NULL ? NULL : (*env)->NewGlobalRef(env, newContext);
}

JNIEXPORT jboolean JNICALL
Java_com_midara_hads_1controller_HadsAndroidInterface_canDisplay(JNIEnv *env, jclass bridge)
{
    return configured() && active_placement == NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_midara_hads_1controller_HadsAndroidInterface_showPlacement(JNIEnv *env, jclass bridge,
        jstring placement)
{
    replace(&active_placement, copy_string(env, placement));
    call_back(env, bridge, "onVideoStarted");
}

JNIEXPORT void JNICALL
Java_com_midara_hads_1controller_HadsAndroidInterface_closePlacement(JNIEnv *env, jclass bridge)
{
    if (active_placement != NULL) {
        replace(&active_placement, NULL);
        call_back(env, bridge, "onClose");
    }
}

JNIEXPORT jstring JNICALL
Java_com_midara_hads_1controller_HadsAndroidInterface_getActivePlacementName(JNIEnv *env,
        jclass bridge)
{
    return active_placement == NULL ? NULL : (*env)->NewStringUTF(env, active_placement);
}
