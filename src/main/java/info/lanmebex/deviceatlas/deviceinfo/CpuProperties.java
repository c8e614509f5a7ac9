package info.lanmebex.deviceatlas.deviceinfo;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CpuProperties {

    private static final String CPU_INFO_PATH = "/proc/cpuinfo";
    private static final String MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static final String NUMBER_OF_CORES = "numberOfCores";
    private static final String ABIS = "abis";
    private static final String MAX_FREQUENCY_MHZ = "maxFrequencyMhz";
    private static final String CPU_INFO = "cpuInfo";

    /**
     * Core count, supported ABIs, the first core's maximum frequency when the kernel tells it, and
     * the "name : value" lines of /proc/cpuinfo. A name repeated per core keeps its first value.
     */
    public static JSONObject getProperties() throws JSONException {
        JSONObject cpuProps = new JSONObject();
        cpuProps.put(NUMBER_OF_CORES, Runtime.getRuntime().availableProcessors());

        JSONArray abis = new JSONArray();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                abis.put(abi);
            }
        } else {
            abis.put(Build.CPU_ABI);
            abis.put(Build.CPU_ABI2);
        }
        cpuProps.put(ABIS, abis);

        // The file gives kHz; an unreadable or odd value leaves the frequency out.
        String maxFreq = FileUtil.loadFirstLine(MAX_FREQ_PATH);
        if (maxFreq.matches("\\d+")) {
            cpuProps.put(MAX_FREQUENCY_MHZ, Long.parseLong(maxFreq) / 1000);
        }

        JSONObject cpuInfo = new JSONObject();
        for (String line : FileUtil.loadLines(CPU_INFO_PATH)) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = StrUtil.toCamelCase(line.substring(0, colon).trim());
            if (!name.isEmpty() && !cpuInfo.has(name)) {
                cpuInfo.put(name, line.substring(colon + 1).trim());
            }
        }
        cpuProps.put(CPU_INFO, cpuInfo);

        return cpuProps;
    }
}
