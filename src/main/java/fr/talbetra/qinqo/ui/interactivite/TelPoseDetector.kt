/*
 * Turns gravity, linear-acceleration, accelerometer and gyroscope readings into two StateFlow
 * flags: whether the device is motionless now, and whether it has lain flat and motionless for at
 * least five seconds. start registers the sensors, each event updates the shared vectors and then
 * calls evaluate, and stop unregisters and clears the dwell timer. When gravity or linear sensors
 * are absent, the raw accelerometer is low-pass filtered to estimate them.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TelPoseDetector(
    context: Context,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : SensorEventListener {
    private val sm = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val gravitySensor = sm.getDefaultSensor(Sensor.TYPE_GRAVITY)
    private val linearSensor  = sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
    private val accelSensor   = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val gyroSensor    = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

    /**
     * Latest gravity, linear-acceleration and angular-rate vectors, written by onSensorChanged and
     * read by evaluate.
     */
    private val g = FloatArray(3)
    private val la = FloatArray(3)
    private val w = FloatArray(3)
    /**
     * Once a real gravity or linear-acceleration event arrives, the matching flag stops the
     * accelerometer path from overwriting that vector.
     */
    private var hasGravity = false
    private var hasLinear  = false
    /**
     * Low-pass weight: each accelerometer sample moves the gravity estimate 10 percent of the way,
     * so after 22 samples about 10 percent of the initial gap remains.
     */
    private val alpha = 0.9f

    /**
     * Thresholds are tilt in degrees from face-up or face-down, linear acceleration in m/s²,
     * angular rate in rad/s, and dwell in milliseconds.
     */
    private val flatAngleDeg = 10.0
    private val accelStill = 0.15f
    private val gyroStill  = 0.05f
    private val dwellMillis = 5_000L

    private val _isFlatAndStill5s = MutableStateFlow(false)
    val isFlatAndStill5s: StateFlow<Boolean> = _isFlatAndStill5s.asStateFlow()

    private val _isStill = MutableStateFlow(false)
    val isStill: StateFlow<Boolean> = _isStill.asStateFlow()

    /**
     * Wall-clock start of the current flat-and-still run, or null whenever that run is broken.
     */
    private var stableSince: Long? = null

    /**
     * Registers at game rate only the sensors the device has; a missing sensor's vector keeps its
     * zero or last value.
     */
    fun start() {
        gravitySensor?.let { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
        linearSensor?.let  { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
        accelSensor?.let   { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
        gyroSensor?.let    { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
    }

    fun stop() {
        sm.unregisterListener(this)
        _isFlatAndStill5s.value = false
        stableSince = null
    }

    override fun onSensorChanged(e: SensorEvent) {
        when (e.sensor.type) {
            Sensor.TYPE_GRAVITY -> {
                g[0]=e.values[0]; g[1]=e.values[1]; g[2]=e.values[2]; hasGravity=true
            }
            Sensor.TYPE_LINEAR_ACCELERATION -> {
                la[0]=e.values[0]; la[1]=e.values[1]; la[2]=e.values[2]; hasLinear=true
            }
            Sensor.TYPE_ACCELEROMETER -> {
                // Sans capteur de gravité / accélération linéaire : filtre passe-bas sur l'accéléromètre
                if (!hasGravity) {
                    g[0] = alpha*g[0] + (1-alpha)*e.values[0]
                    g[1] = alpha*g[1] + (1-alpha)*e.values[1]
                    g[2] = alpha*g[2] + (1-alpha)*e.values[2]
                }
                if (!hasLinear) {
                    // Raw reading minus the gravity estimate; while g still starts near zero this
                    // stays near 9.8, so the device reads as moving until the filter converges.
                    la[0] = e.values[0] - g[0]
                    la[1] = e.values[1] - g[1]
                    la[2] = e.values[2] - g[2]
                }
            }
            Sensor.TYPE_GYROSCOPE -> { w[0]=e.values[0]; w[1]=e.values[1]; w[2]=e.values[2] }
        }
        evaluate()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun evaluate() {
        // Example: g=(0,0,9.81) gives angle 0, flat face up; g=(0,0,-9.81) gives 180, whose
        // complement 0 is flat face down; g=(0,9.81,0) gives 90, not flat. The norm floor avoids
        // dividing by zero before any reading.
        val gNorm = kotlin.math.sqrt((g[0]*g[0] + g[1]*g[1] + g[2]*g[2]).toDouble()).coerceAtLeast(1e-6)
        val cosTheta = (g[2]/gNorm).coerceIn(-1.0, 1.0)
        val angleFromUp = Math.toDegrees(kotlin.math.acos(cosTheta))
        val angleFromDown = 180.0 - angleFromUp
        val flat = minOf(angleFromUp, angleFromDown) <= flatAngleDeg

        val laNorm = kotlin.math.sqrt(la[0]*la[0] + la[1]*la[1] + la[2]*la[2])
        val gyroNorm = kotlin.math.sqrt(w[0]*w[0] + w[1]*w[1] + w[2]*w[2])
        // Both magnitudes must be below their limits in the same evaluation, so one reading above
        // either breaks stillness.
        val stillNow = laNorm < accelStill && gyroNorm < gyroStill
        if (_isStill.value != stillNow) _isStill.value = stillNow

        val now = System.currentTimeMillis()
        if (flat && stillNow) {
            // Example: a run starting at t=1000 sets the flag on the first event at or after
            // t=6000, since the check only runs when events arrive.
            if (stableSince == null) stableSince = now
            val ok = (now - (stableSince ?: now)) >= dwellMillis
            if (_isFlatAndStill5s.value != ok) _isFlatAndStill5s.value = ok
        } else {
            // Any tilt or motion restarts the five-second count from zero.
            stableSince = null
            if (_isFlatAndStill5s.value) _isFlatAndStill5s.value = false
        }
    }
}
