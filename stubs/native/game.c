/*
 * Stand-in for the native game (the Cocos2d-x game library "game"): implements the nine.sky.wzol.WzolJni
 * natives that the Java code calls, holds a small player state (the user logged in through
 * sendToLoginServer, one character, zone and server) and prints each call it receives as one line
 * "game: name(args)" through Java's System.out.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char user_id[128] = "";
static char token[256] = "";

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[512];
    va_list ap;
    jclass sys;
    jfieldID out_id;
    jobject out;
    jclass stream;
    jmethodID println;
    jstring text;

    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    sys = (*env)->FindClass(env, "java/lang/System");
    out_id = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
    out = (*env)->GetStaticObjectField(env, sys, out_id);
    stream = (*env)->GetObjectClass(env, out);
    println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, stream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, sys);
}

/* Copies a Java string into buf ("" for null). */
static void copy(JNIEnv *env, jstring s, char *buf, size_t size)
{
    const char *chars;

    buf[0] = '\0';
    if (s == NULL) {
        return;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_sendHadSDK(JNIEnv *env, jclass cls, jint platform)
{
    say(env, "game: sendHadSDK(%d)", (int) platform);
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_setSDKCode(JNIEnv *env, jclass cls, jstring code)
{
    char buf[128];

    copy(env, code, buf, sizeof buf);
    say(env, "game: setSDKCode(%s)", buf);
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_sendToLoginServer(JNIEnv *env, jclass cls, jstring uid, jstring pwd)
{
    copy(env, uid, user_id, sizeof user_id);
    copy(env, pwd, token, sizeof token);
    say(env, "game: sendToLoginServer(%s, %s)", user_id, token);
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_loginCallback(JNIEnv *env, jclass cls, jint isLog, jstring uid, jstring code)
{
    char u[128];
    char c[256];

    copy(env, uid, u, sizeof u);
    copy(env, code, c, sizeof c);
    if (isLog == 1) {
        snprintf(user_id, sizeof user_id, "%s", u);
        snprintf(token, sizeof token, "%s", c);
    }
    say(env, "game: loginCallback(%d, %s, %s)", (int) isLog, u, c);
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_openServerList(JNIEnv *env, jclass cls)
{
    say(env, "game: openServerList()");
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_gotoSelectServer(JNIEnv *env, jclass cls)
{
    say(env, "game: gotoSelectServer()");
}

/* The game leaves the current account and goes back to its login screen. */
JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_switchAccountLogin(JNIEnv *env, jclass cls)
{
    user_id[0] = '\0';
    token[0] = '\0';
    say(env, "game: switchAccountLogin()");
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_doGameStop(JNIEnv *env, jclass cls)
{
    say(env, "game: doGameStop()");
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_doGameSelfExit(JNIEnv *env, jclass cls)
{
    say(env, "game: doGameSelfExit()");
}

JNIEXPORT void JNICALL Java_nine_sky_wzol_WzolJni_cgEndCallback(JNIEnv *env, jclass cls)
{
    say(env, "game: cgEndCallback()");
}

/* The account is the logged-in user's id (0 while nobody is logged in). */
JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getAccountID(JNIEnv *env, jclass cls)
{
    say(env, "game: getAccountID()");
    return (jint) atoi(user_id);
}

JNIEXPORT jstring JNICALL Java_nine_sky_wzol_WzolJni_getLocalPlayerID(JNIEnv *env, jclass cls)
{
    say(env, "game: getLocalPlayerID()");
    return (*env)->NewStringUTF(env, "10001");
}

JNIEXPORT jstring JNICALL Java_nine_sky_wzol_WzolJni_getLocalPlayerName(JNIEnv *env, jclass cls)
{
    say(env, "game: getLocalPlayerName()");
    return (*env)->NewStringUTF(env, "云中君");
}

JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getLocalPlayerLevel(JNIEnv *env, jclass cls)
{
    say(env, "game: getLocalPlayerLevel()");
    return 12;
}

JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getZoneId(JNIEnv *env, jclass cls)
{
    say(env, "game: getZoneId()");
    return 1;
}

JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getServerId(JNIEnv *env, jclass cls)
{
    say(env, "game: getServerId()");
    return 1;
}

JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getCountOfYuanbao(JNIEnv *env, jclass cls)
{
    say(env, "game: getCountOfYuanbao()");
    return 680;
}

JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getVIPLevel(JNIEnv *env, jclass cls)
{
    say(env, "game: getVIPLevel()");
    return 3;
}

JNIEXPORT jint JNICALL Java_nine_sky_wzol_WzolJni_getGuildID(JNIEnv *env, jclass cls)
{
    say(env, "game: getGuildID()");
    return 88;
}

JNIEXPORT jstring JNICALL Java_nine_sky_wzol_WzolJni_getGuildName(JNIEnv *env, jclass cls)
{
    say(env, "game: getGuildName()");
    return (*env)->NewStringUTF(env, "青云阁");
}

JNIEXPORT jstring JNICALL Java_nine_sky_wzol_WzolJni_getPayItemName(JNIEnv *env, jclass cls, jint payId)
{
    char name[64];

    say(env, "game: getPayItemName(%d)", (int) payId);
    snprintf(name, sizeof name, "元宝礼包%d", (int) payId);
    return (*env)->NewStringUTF(env, name);
}
