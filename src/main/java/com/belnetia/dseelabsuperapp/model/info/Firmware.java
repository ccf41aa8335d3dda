/*
 * Wraps one FirmwareEntity holding an id, a name, two version strings, a comment, an int upload
 * time and an int update state. getFirmware returns null until setFirmware runs. Each entity field
 * is private, with a setter and getter that store and return the value unchanged.
 */
package com.belnetia.dseelabsuperapp.model.info;

public class Firmware {

    private FirmwareEntity firmware;

    public void setFirmware(FirmwareEntity firmware) {
        this.firmware = firmware;
    }

    public FirmwareEntity getFirmware() {
        return firmware;
    }

    /**
     * Declared as a non-static inner class, so each instance holds a reference to a Firmware and
     * must be created as firmware.new FirmwareEntity(); anything constructing it reflectively must
     * supply that outer instance.
     */
    public class FirmwareEntity {
        private int updateState;
        private String firmwareName;
        private int firmwareId;
        private String comment;
        private String updatedVersion;
        /**
         * uploadTime is an int, unlike the string version fields.
         */
        private int uploadTime;
        private String firmwareVersion;

        public void setUpdateState(int updateState) {
            this.updateState = updateState;
        }

        public void setFirmwareName(String firmwareName) {
            this.firmwareName = firmwareName;
        }

        public void setFirmwareId(int firmwareId) {
            this.firmwareId = firmwareId;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setUpdatedVersion(String updatedVersion) {
            this.updatedVersion = updatedVersion;
        }

        public void setUploadTime(int uploadTime) {
            this.uploadTime = uploadTime;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public int getUpdateState() {
            return updateState;
        }

        public String getFirmwareName() {
            return firmwareName;
        }

        public int getFirmwareId() {
            return firmwareId;
        }

        public String getComment() {
            return comment;
        }

        public String getUpdatedVersion() {
            return updatedVersion;
        }

        public int getUploadTime() {
            return uploadTime;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }
    }
}
