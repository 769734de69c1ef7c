/*
 * Stand-in for the device's pedestrian-dead-reckoning model library pdr_c (the native engine behind
 * com.huawei.draleria.seekcar.pdr.providers.RiemannPdrJni). The real library runs a trained model whose
 * weights it loads from the app's assets; no registry serves it, and it is not rebuilt here. This
 * plain stand-in lets the app's own code load and call it as it does on the phone:
 *
 *  - loadModelByAssets(assets, name): loads no weights; 0 when both arguments are given, else -1.
 *  - inference(features, out): features hold 6 floats a sample, orientation xyz then motion xyz, the
 *    motion being the world-frame acceleration (z up, gravity included); trailing all-zero samples are
 *    padding. The user walks when the motion magnitude's standard deviation over the window exceeds
 *    1 m/s^2 (each step swings it by several m/s^2; standing still leaves it near 0); a walker moves at
 *    1.2 m/s, a common walking pace, in the direction of the mean horizontal acceleration (north when
 *    that mean is below 0.05 m/s^2). out[0] gets vx, vy, vz (east, north, up) in m/s; 0 is success,
 *    -1 means bad arguments.
 *  - freeBuffer(): nothing is held.
 */
#include <jni.h>
#include <math.h>

#define WALK_STD_DEV 1.0
#define WALK_SPEED 1.2
#define MIN_DIRECTION 0.05

JNIEXPORT jint JNICALL Java_com_huawei_draleria_seekcar_pdr_providers_RiemannPdrJni_loadModelByAssets(
        JNIEnv *env, jobject self, jobject assets, jstring name) {
    (void) self;
    if (assets == NULL || name == NULL || (*env)->GetStringLength(env, name) == 0) {
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_draleria_seekcar_pdr_providers_RiemannPdrJni_inference(
        JNIEnv *env, jobject self, jfloatArray features, jobjectArray output) {
    (void) self;
    if (features == NULL || output == NULL || (*env)->GetArrayLength(env, output) < 1) {
        return -1;
    }
    jfloatArray row = (jfloatArray) (*env)->GetObjectArrayElement(env, output, 0);
    if (row == NULL || (*env)->GetArrayLength(env, row) < 3) {
        return -1;
    }
    jsize length = (*env)->GetArrayLength(env, features);
    jfloat *values = (*env)->GetFloatArrayElements(env, features, NULL);
    int count = 0;
    double sum = 0.0, squares = 0.0, meanX = 0.0, meanY = 0.0;
    for (jsize i = 0; i + 5 < length; i += 6) {
        int padding = 1;
        for (int k = 0; k < 6; k++) {
            if (values[i + k] != 0.0f) {
                padding = 0;
            }
        }
        if (padding) {
            continue;
        }
        double mx = values[i + 3], my = values[i + 4], mz = values[i + 5];
        double magnitude = sqrt(mx * mx + my * my + mz * mz);
        sum += magnitude;
        squares += magnitude * magnitude;
        meanX += mx;
        meanY += my;
        count++;
    }
    (*env)->ReleaseFloatArrayElements(env, features, values, JNI_ABORT);
    jfloat velocity[3] = {0.0f, 0.0f, 0.0f};
    if (count > 0) {
        double mean = sum / count;
        double variance = squares / count - mean * mean;
        meanX /= count;
        meanY /= count;
        if (variance > WALK_STD_DEV * WALK_STD_DEV) {
            double norm = sqrt(meanX * meanX + meanY * meanY);
            if (norm < MIN_DIRECTION) {
                velocity[1] = (jfloat) WALK_SPEED;
            } else {
                velocity[0] = (jfloat) (WALK_SPEED * meanX / norm);
                velocity[1] = (jfloat) (WALK_SPEED * meanY / norm);
            }
        }
    }
    (*env)->SetFloatArrayRegion(env, row, 0, 3, velocity);
    return 0;
}

JNIEXPORT void JNICALL Java_com_huawei_draleria_seekcar_pdr_providers_RiemannPdrJni_freeBuffer(
        JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
}
