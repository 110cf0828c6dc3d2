// Stand-in for the platform's password setting value kind: marks a setting whose value is secret.
package com.mercury.infra.setting.base.value;

public class SettingValuePassword extends SettingValue {
}
