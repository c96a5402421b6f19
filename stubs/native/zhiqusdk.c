/*
 * Stand-in for the native signing library "zhiqusdk", which can't be had here.
 * It implements the two native methods of com.teltario.sdk.utils over the JVM's own SHA-256:
 *   getSignature(Context, text)  -> hex SHA-256 of text
 *   getAPISignature(Context)     -> [url, hex SHA-256 of "METHOD\nurl\nbody"], read from utils.mmap
 * The backend stand-in (stubs/java/com/teltario/backend) computes the same values.
 */
#include <jni.h>
#include <string.h>

static jstring sha256_hex(JNIEnv *env, jstring text) {
    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, mdClass, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject md = (*env)->CallStaticObjectMethod(env, mdClass, getInstance, (*env)->NewStringUTF(env, "SHA-256"));
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray input = (jbyteArray) (*env)->CallObjectMethod(env, text, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jmethodID digest = (*env)->GetMethodID(env, mdClass, "digest", "([B)[B");
    jbyteArray out = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, input);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, out);
    jbyte *bytes = (*env)->GetByteArrayElements(env, out, NULL);
    char hex[2 * 64 + 1];
    static const char digits[] = "0123456789abcdef";
    for (jsize i = 0; i < n && i < 64; i++) {
        hex[2 * i] = digits[(bytes[i] >> 4) & 0xf];
        hex[2 * i + 1] = digits[bytes[i] & 0xf];
    }
    hex[2 * n] = '\0';
    (*env)->ReleaseByteArrayElements(env, out, bytes, JNI_ABORT);
    return (*env)->NewStringUTF(env, hex);
}

static jstring map_get(JNIEnv *env, jobject map, jmethodID get, const char *key) {
    jstring value = (jstring) (*env)->CallObjectMethod(env, map, get, (*env)->NewStringUTF(env, key));
    return value != NULL ? value : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_teltario_sdk_utils_getSignature(JNIEnv *env, jclass clazz, jobject context, jstring text) {
    if (text == NULL) {
        return NULL;
    }
    return sha256_hex(env, text);
}

JNIEXPORT jobject JNICALL
Java_com_teltario_sdk_utils_getAPISignature(JNIEnv *env, jclass clazz, jobject context) {
    jfieldID mmapField = (*env)->GetStaticFieldID(env, clazz, "mmap", "Ljava/util/HashMap;");
    jobject map = (*env)->GetStaticObjectField(env, clazz, mmapField);
    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    jmethodID get = (*env)->GetMethodID(env, mapClass, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jstring body = map_get(env, map, get, "body");
    jstring url = map_get(env, map, get, "url");
    jstring method = map_get(env, map, get, "http_method");

    jclass sbClass = (*env)->FindClass(env, "java/lang/StringBuilder");
    jmethodID sbInit = (*env)->GetMethodID(env, sbClass, "<init>", "()V");
    jmethodID append = (*env)->GetMethodID(env, sbClass, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    jmethodID toString = (*env)->GetMethodID(env, sbClass, "toString", "()Ljava/lang/String;");
    jstring newline = (*env)->NewStringUTF(env, "\n");
    jobject sb = (*env)->NewObject(env, sbClass, sbInit);
    (*env)->CallObjectMethod(env, sb, append, method);
    (*env)->CallObjectMethod(env, sb, append, newline);
    (*env)->CallObjectMethod(env, sb, append, url);
    (*env)->CallObjectMethod(env, sb, append, newline);
    (*env)->CallObjectMethod(env, sb, append, body);
    jstring signature = sha256_hex(env, (jstring) (*env)->CallObjectMethod(env, sb, toString));

    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID listInit = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jobject result = (*env)->NewObject(env, listClass, listInit);
    (*env)->CallBooleanMethod(env, result, add, url);
    (*env)->CallBooleanMethod(env, result, add, signature);
    return result;
}
